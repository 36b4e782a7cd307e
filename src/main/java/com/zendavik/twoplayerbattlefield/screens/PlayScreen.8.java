package com.zendavik.twoplayerbattlefield.screens;

import android.opengl.GLSurfaceView;
import com.zendavik.twoplayerbattlefield.Mesh;
import com.zendavik.twoplayerbattlefield.Player;
import com.zendavik.twoplayerbattlefield.Refer;
import com.zendavik.twoplayerbattlefield.Texture;
import com.zendavik.twoplayerbattlefield.Vector;
import com.zendavik.twoplayerbattlefield.models.Building;
import com.zendavik.twoplayerbattlefield.models.Creep;
import com.zendavik.twoplayerbattlefield.models.ShopItem;
import com.zendavik.twoplayerbattlefield.models.Tower;
import java.util.ArrayList;
import java.util.Iterator;
import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends GameActivity {

    Refer refer;
    ArrayList<Building> buildings = new ArrayList<Building>();
    ArrayList<Tower> towers = new ArrayList<Tower>();
    ArrayList<Creep> creeps = new ArrayList<Creep>();
    ArrayList<Object> level = new ArrayList<Object>();
    ArrayList<Player> players = new ArrayList<Player>();
    Renderer render = new Renderer();

    /**
     * Draws the HUD for both players. Player 1's elements are rotated 180 degrees so each player
     * reads their own side.
     */
    public class Renderer implements GLSurfaceView.Renderer {

        // Textures
        Texture buildingsTexture;
        Texture creepsTexture;
        Texture textTexture;
        Texture infoTexture;
        Texture guardinfoTexture;
        Texture shopTexture;
        Texture iconsTexture;

        // Meshes
        Mesh roboMesh;
        Mesh creepMesh;
        Mesh iconMesh;
        Mesh textMesh[];

        private void drawIcons(GL10 gl) {

            this.iconsTexture.bind();

            for(Player player : players) {

                // Player 0 stacks upward from -0.57 and player 1 downward from 0.57, each step
                // 0.085, mirroring the column.
                float yy = -0.57f;
                if(player.id==1) yy = 0.57f;

                for(int i=0; i<player.level.length; i++)  {

                    // Draw icon
                    gl.glPushMatrix();
                    gl.glTranslatef(0.85f, yy, 0.0f);
                    gl.glScalef(0.35f, 0.35f, 1.0f);
                    if(player.id==1) gl.glRotatef(180, 0, 0, 1);
                    // Each icon occupies four vertices, so the start is frame*4. Row i at level L
                    // uses frame i*8+L-1 (i=2, L=3 gives frame 18, vertex 72). Row 6 instead takes
                    // frame 40+L for any positive level, so level 1 gives vertex 164.
                    if(i == 6 && player.level[i] > 0) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, ((i-1)*8+player.level[i])*4, 4);
                    else if(player.level[i]==1) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, i*8*4, 4);
                    else if(player.level[i]==2) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+1)*4, 4);
                    else if(player.level[i]==3) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+2)*4, 4);
                    else if(player.level[i]==4) this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (i*8+3)*4, 4);
                    else {
                        // A row with no drawable level undoes the step below, so empty rows take
                        // no slot and later icons close up.
                        if(player.id==0) {
                            yy-=0.085f;
                        } else {
                            yy+=0.085f;
                        }
                    }
                    
                    if(player.id==0) {
                        yy+=0.085f;
                    } else {
                        yy-=0.085f;
                    }
                    
                    gl.glPopMatrix();
                }
            }

        }

        private void drawMineworker( GL10 gl) {
            for(Player player : players) {
                for(Player.Worker w : player.workers) {
                    // The texture is bound per worker because nothing else is drawn between
                    // workers.
                    creepsTexture.bind();

                    // Character
                    gl.glPushMatrix();
                    gl.glTranslatef(w.position.x, w.position.y, 0);
                    gl.glScalef(0.6f, 0.6f, 1.0f);
                    gl.glRotatef(w.angle, 0, 0, 1);
                    this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, w.getMeshId()*4, 4);
                    gl.glPopMatrix();
                }
            }
        }

        private void drawHealthbars(GL10 gl) {
            // Bars are flat colour, so texturing is off while they draw. The colour is reset to
            // white and texturing re-enabled afterwards so later textured draws are not tinted.
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Green
            gl.glColor4f(0.0f, 0.5f, 0.0f, 1.0f);

            Iterator<Creep> creepIterator = creeps.iterator();
            while (creepIterator.hasNext()) {
                Creep c = creepIterator.next();
                drawBar(gl, c.position, c.owner, c.health, c.maxHealth, 0.05f);
            }

            Iterator<Building> buildingIterator = buildings.iterator();
            while (buildingIterator.hasNext()) {
                Building b = buildingIterator.next();
                drawBar(gl, b.position, b.getOwner(), b.health, b.maxHealth, b.healthbarDistance);
            }

            Iterator<Tower> towerIterator = towers.iterator();
            while (towerIterator.hasNext()) {
                Tower t = towerIterator.next();
                drawBar(gl, t.position, t.owner, t.health, t.maxHealth, -0.03f);
            }

            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

            gl.glEnable(GL10.GL_TEXTURE_2D);
        }

        private void drawBar(GL10 gl, Vector position, int owner, float health, float maxHealth, float yext) {
           // Nothing is drawn at zero or negative health.
           if(health > 0.0f) {

               gl.glPushMatrix();
               // Red rises as health falls and green falls with it: at half health the bar colour
               // is (1.0, 0.375). The bar width scales by the same ratio.
               gl.glColor4f(2.0f * (1.0f - health/maxHealth), 0.75f*(health/maxHealth), 0.0f, 1.0f);
               // The sign is flipped for owner 0, so each side's bars sit mirrored about the unit.
               float offset = owner==0?yext*-1:yext;
               gl.glTranslatef(position.x, position.y+offset, 0);
               gl.glScalef(0.5f*(health/maxHealth), 0.1f, 1.0f);
               this.roboMesh.render(Mesh.PrimitiveType.TriangleFan);
               gl.glPopMatrix();
           }
        }

        private void drawUndeadGuardsInfo(GL10 gl, Player p) {

            this.guardinfoTexture.bind();

            // Info panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(4.3f, 4.0f, 1.0f);
            this.roboMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            // Fight button
            drawFightButton(gl, p.fightButton.x, p.fightButton.y, p);

            // Close info button
            this.drawCloseButton(gl, p.closeButtonInfo.x, p.closeButtonInfo.y, p);
        }

        private void drawInfo(GL10 gl, Player p) {
            this.infoTexture.bind();

            // Info panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(4.3f, 4.0f, 1.0f);
            this.roboMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            // With no focused object, image 0 selects frame 56.
            int image = 0;

            if(p.focusedObject!=null) {

                drawCollapseIcon(p, gl);

                // The comparison is on the exact class, so a subclass instance matches neither
                // branch.
                if(p.focusedObject.getClass() == Building.class) {
                    float xx = 0;
                    float yy = -0.45f;
                    Building b = (Building)p.focusedObject;
                    drawText(gl, "# "+(int)b.health, xx, yy, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    drawText(gl, "# "+(Creep.crpHealth[b.type]+Player.levelBonus[4][p.level[4]]), xx, yy-0.07f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    drawText(gl, "/ "+(int)b.lastSpawn, xx, yy-0.12f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    drawText(gl, "- "+(Creep.atkDamage[b.type]+Player.levelBonus[2][p.level[2]]), xx+0.2f, yy-0.07f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    drawText(gl, "= "+(int)(Creep.crpArmor[b.type]+Player.levelBonus[0][p.level[0]]+Player.levelBonus[1][p.level[1]]), xx+0.2f, yy-0.12f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    image = b.type;
                    // p.window is reset once the building's health is below zero; the panel is
                    // still drawn this frame.
                    if(b.health < 0) p.window = 0;
                    drawWord(gl, b.type, xx-0.05f, yy+0.052f, 0.8f, p.itemTextDirection);
                }

                if(p.focusedObject.getClass() == Tower.class) {
                    float xx = 0.0f;
                    float yy = -0.45f;
                    Tower t = (Tower)p.focusedObject;
                    drawText(gl, "# "+(int)t.health, xx, yy, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                    drawText(gl, "- "+(int)(t.damage+Player.levelBonus[2][p.level[2]]), xx, yy-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    // Range is shown in steps of 0.15 plus the level bonus: a range of 0.45 shows
                    // as 3 plus the bonus.
                    drawText(gl, "! "+(int)(Tower.crpAtkRange[t.type]/0.15f+Player.levelBonus[6][p.level[6]]), xx, yy-0.1f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    if(t.health < 0) p.window = 0;
                    drawWord(gl, 17, xx-0.05f, yy+0.052f, 0.8f, p.itemTextDirection);

                    // Only a type-0 tower shows the upgrade to type 1, priced and described from
                    // index 1 of the Tower tables.
                    if(t.type < 1) {
                        // Upgrades
                        ShopItem shopItem = p.upgradeicons.get(0);
                        float minix = shopItem.v.x;
                        float miniy = shopItem.v.y;
                        // Negated so that the 180-degree rotation applied before the translate
                        // cancels it.
                        if(p.id==1) {
                            minix *= -1;
                            miniy *= -1;
                        }

                        this.iconsTexture.bind();
                        // Icon image
                        gl.glPushMatrix();
                        // Rotating before translating maps (minix, miniy) to (-minix, -miniy). The
                        // negation above therefore lands player 1's icon on the stored screen
                        // position, drawn upside down.
                        if(p.id==1) gl.glRotatef(180, 0, 0, 1);
                        gl.glTranslatef(minix, miniy, 0.0f);
                        gl.glScalef(0.4f, 0.4f, 1.0f);
                        this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, 220, 4);
                        gl.glPopMatrix();
                        // The icon is greyed when type 1 is unaffordable or the upgrade is locked.
                        if(p.money<Tower.cost[1] || shopItem.locked) drawIconLayer(gl, minix, miniy, p, 0.4f);
                        if(shopItem.locked) {
                            drawText(gl, ";", minix, miniy, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                        } else {
                            drawText(gl, Tower.cost[1]+" *", minix-0.02f, miniy+0.02f, 0.3f, 0.03f, p.itemTextDirection,  new float[]{1, 1, 0});
                        }
                        drawText(gl, "# "+Tower.tHealth[1], minix+0.105f, miniy+0.02f, 0.3f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
                        drawText(gl, "- "+(Tower.atkDamage[1]+Player.levelBonus[2][p.level[2]]), minix+0.105f, miniy-0.02f, 0.3f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
                    }

                    // Tower frames start at 63 (56+7), matching the +7 used by the shop icons.
                    // Type 1 maps to frame 55, the same frame as the upgrade icon at vertex 220.
                    image = t.type+7;
                    if(t.type==1) image = -1;
                }

            }

            this.iconsTexture.bind();
            // Icon
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(-0.2f, -0.5f, 0.0f);
            gl.glScalef(0.6f, 0.6f, 1.0f);
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, (56+image)*4, 4);
            gl.glPopMatrix();

            // Close info button
            this.drawCloseButton(gl, p.closeButtonInfo.x, p.closeButtonInfo.y, p);

        }

        private void drawCollapseIcon(Player p, GL10 gl) {

            Vector v = p.collapseButton;
            float minix = v.x;
            float miniy = v.y;
            if(p.id==1) {
                minix *= -1;
                miniy *= -1;
            }
            this.iconsTexture.bind();
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(minix, miniy, 0.0f);
            gl.glScalef(0.4f, 0.4f, 1.0f);
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, 204, 4);
            gl.glPopMatrix();
        }

        private void drawBuildingsShop(GL10 gl, Player p) {
            this.shopTexture.bind();

            // Shop panel
            gl.glPushMatrix();
            // Rotating first places player 1's panel at (0, 0.5), mirroring player 0's at (0,
            // -0.5).
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(8.0f, 8.0f, 1.0f);
            this.roboMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            drawBuildingsShopItems(gl, p);

            // Arrow button
            if(p.shopPage==0) drawArrowButton(gl, p.arrowRightButton.x, p.arrowRightButton.y, p, true);
            else if(p.shopPage==1) drawArrowButton(gl, p.arrowLeftButton.x, p.arrowLeftButton.y, p, false);

            drawCloseButton(gl, p.closeButton.x, p.closeButton.y, p);
        }

        private void drawBuildingsShopItems(GL10 gl, Player p) {
            drawWord(gl, 16, -0.25f, -0.22f, 1.25f, p.itemTextDirection);
            // Only the current page's slice of shopicons2 is drawn. Tower entries in it are
            // skipped, and the single tower item is drawn separately on page 0.
            for(int c=p.getShopPageExtraIndex(); c<p.getShopPageExtraMaximum(); c++) {
                ShopItem item = p.shopicons2.get(c);
                if(!item.isTower) {
                    drawShopBuildingItem(gl, item.v.x, item.v.y, item.itemId, p, item.locked);
                }
            }
            // The tower item is locked whenever refer.towers is false.
            if(p.shopPage == 0) drawShopTowerItem(gl, 0.33f, -0.35f, 0, p, !refer.towers);
        }

        private void drawShopBuildingItem(GL10 gl, float x, float y, int id, Player p, boolean locked) {
            // The coordinates are negated to offset the later rotate-then-translate. The
            // +0.155/+0.011 shift is subtracted back in drawBuildingIcon, so the icon sits on the
            // item's stored point.
            if(p.id==1) {
                x *= -1;
                y *= -1;
            }
            x += 0.155f;
            y += 0.011f;

            float offset = 0;
            // Prices above 9 need two or more digits, so the label is moved 0.03 further left.
            if(Building.cost[id] > 9) offset = 0.03f;

            drawBuildingIcon(gl, x, y, id, p, 0, locked);
            drawWord(gl, id, x+0.22f, y+0.045f, 0.65f, p.itemTextDirection);

            if(locked) {
                drawText(gl, ";", x-0.08f-offset, y+0.03f, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            } else {
                drawText(gl, Building.cost[id]+" *", x-0.13f-offset, y+0.03f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 1, 0});
            }
            drawText(gl, "# "+(Creep.crpHealth[id]+Player.levelBonus[4][p.level[4]]), x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            drawText(gl, "/ "+Building.respawn[id], x, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            drawText(gl, "- "+(Creep.atkDamage[id]+Player.levelBonus[2][p.level[2]]), x+0.15f, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            if(id==2) drawText(gl, "! "+(int)(Creep.crpAtkRange[id]/0.15f+Player.levelBonus[6][p.level[6]]), x+0.15f, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});

            // Small icons share the range text's spot. Id 2, the only one showing range, has no
            // case here, so the two never overlap.
            if(refer.gamemode!=3) {
                switch(id) {
                    case 4:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 2, p);
                        break;
                    case 5:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 0, p);
                        break;
                    case 3:
                        drawSmallTowerIcon(gl, x+0.15f, y-0.05f, 56, p);
                        break;
                    case 8:
                        drawSmallTowerIcon(gl, x+0.15f, y-0.05f, 56, p);
                        break;
                    case 1:
                        drawSmallCreepIcon(gl, x+0.15f, y-0.05f, 6, p);
                        break;

                }
            }
        }

        private void drawSmallCreepIcon(GL10 gl, float x, float y, int id, Player p) {
            drawText(gl, ")", x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            this.creepsTexture.bind();

            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x+0.085f, y, 0.0f);
            gl.glScalef(0.8f, 0.8f, 1.0f);
            int mid = Creep.getMID(id);
            this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, mid*4, 4);
            gl.glPopMatrix();
        }

        private void drawSmallTowerIcon(GL10 gl, float x, float y, int mid, Player p) {
            drawText(gl, ")", x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            this.buildingsTexture.bind();

            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x+0.085f, y, 0.0f);
            gl.glScalef(0.8f, 0.8f, 1.0f);
            // This draws with creepMesh but binds buildingsTexture, so mid indexes the building
            // sheet.
            this.creepMesh.render(Mesh.PrimitiveType.TriangleFan, mid*4, 4);
            gl.glPopMatrix();
        }

        private void drawBuildingIcon(GL10 gl, float x, float y, int id, Player p, int action, boolean locked) {
            this.iconsTexture.bind();

            // Icon image
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(x-0.155f, y-0.011f, 0.0f);
            gl.glScalef(0.6f, 0.6f, 1.0f);
            // Icon frames follow id+56. Buildings 8 and 7 use frames 52 and 53 instead, but only
            // when action is 0.
            int iid=id+56;
            if(id==8 && action==0) iid=52;
            if(id==7 && action==0) iid=53;
            this.iconMesh.render(Mesh.PrimitiveType.TriangleFan, iid*4, 4);
            gl.glPopMatrix();

            // Action 0 prices from Building.cost[id]. Otherwise id is a tower id plus 7 and is
            // priced from Tower.cost[id-7].
            if(action==0) {
                // Id 4 is always greyed in game mode 3, even when affordable and unlocked.
                if(p.money<Building.cost[id] || (id==4 && refer.gamemode==3) || locked) drawIconLayer(gl, x-0.155f, y-0.011f, p, 0.6f);
            } else {
                if(p.money<Tower.cost[id-7] || locked) drawIconLayer(gl, x-0.155f, y-0.011f, p, 0.6f);
            }
        }

        private void drawShopTowerItem(GL10 gl, float x, float y, int id, Player p, boolean locked) {
            float offset = 0;
            if(Tower.cost[id] > 9) offset = 0.03f;

            // The +7 moves the tower onto the tower icon frames and into drawBuildingIcon's tower
            // branch.
            drawBuildingIcon(gl, x, y, id+7, p, 1, locked);
            drawWord(gl, id+17, x+0.22f, y+0.045f, 0.65f, p.itemTextDirection);

            if(locked) {
                drawText(gl, ";", x-0.08f-offset, y+0.03f, 0.4f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            } else {
                drawText(gl, Tower.cost[id]+" *", x-0.13f-offset, y+0.03f, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 1, 0});
            }
            drawText(gl, "# "+Tower.tHealth[id], x, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{1, 0, 0});
            drawText(gl, "- "+(Tower.atkDamage[id]+Player.levelBonus[2][p.level[2]]), x, y-0.05f, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
            drawText(gl, "! "+(int)(Tower.crpAtkRange[id]/0.15f+Player.levelBonus[6][p.level[6]]), x+0.15f, y, 0.35f, 0.03f, p.itemTextDirection, new float[]{0, 0, 0});
        }

        private void drawAuraShop(GL10 gl, Player p) {
            this.shopTexture.bind();

            // Shop panel
            gl.glPushMatrix();
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            gl.glTranslatef(0.0f, -0.5f, 0.0f);
            gl.glScalef(8.0f, 8.0f, 1.0f);
            this.roboMesh.render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();

            // The last entry is left out of the loop and drawn below as the worker icon. This
            // requires shopicons to be non-empty.
            for(int c=0; c<p.shopicons.size()-1; c++) {

                ShopItem item = p.shopicons.get(c);

                drawIcon(gl, item.v.x, item.v.y, p, item.itemId, item.subitemId, item.locked);

                // Icon text
                if(item.subitemId==0) {
                    float x = item.v.x;
                    float y = item.v.y;
                    if(p.id==1) {
                        x *= -1;
                        y *= -1;
                    }
                    x += 0.165f;
                    y += 0.082f;
                    drawWord(gl, item.wordid, x, y, 0.75f, p.itemTextDirection);
                }
            }

            drawWorkerIcon(gl, 0.5f, -0.81f, p, p.shopicons.get(p.shopicons.size()-1).locked);

            drawWord(gl, 24, 0.665f, -0.728f, 0.75F, p.itemTextDirection);

            drawCloseButton(gl, p.closeButton.x, p.closeButton.y, p);
        }

        private void drawCloseButton(GL10 gl, float x, float y, Player p) {
            this.textTexture.bind();
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);
            // Translating before rotating keeps the stored position for both players, so no
            // negation is needed here, unlike the icon helpers.
            if(p.id==1) gl.glRotatef(180, 0, 0, 1);
            this.textMesh[15].render(Mesh.PrimitiveType.TriangleFan);
            gl.glPopMatrix();
        }

    }


}
