/*
 * Shows a long toast built from the app's custom toast layout, centred on screen, with the given
 * text.
 */
package com.zendavik.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavik.orcgenocide.R;

public class Utils
{

	public static void toast(Context context, String text)
	{
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.toast, null);

		TextView txtMessage = (TextView) view.findViewById(R.id.txtToastMessage);
		txtMessage.setText(text);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
