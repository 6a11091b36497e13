/*
 * Draws the heads-up overlay for a 240x320 screen: a tiled metal background, gauge panels cut from
 * one sheet image, status icons, the score and a radar of active tiles. The constructor loads the
 * images and two RLE radar sprites into static fields, and drawHud needs those fields to be
 * loaded. Public show flags switch the panels on and off, and resetFlags sets all of them but
 * showFrame back to true. Each drawHud call reads Level.primaryHero and the level, advances the
 * blink phase and the icon frame, writes the score into a shared five-character buffer and ends
 * with drawRadar, which places each active updatable tile relative to the hero's heading.
 */
package unnamed;

import engine.Renderer;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so every instance shares the loaded images; building another instance
 * reloads the four images but keeps any radar sprite that is already decoded.
 */
public final class HudPainter {
    /**
     * Each flag gates one panel in drawHud; showFrame is the one flag that resetFlags leaves
     * unchanged.
     */
    public static boolean showRadar = true;
    public static boolean showScore = true;
    public static boolean showDamage = true;
    public static boolean showShields = true;
    public static boolean showAmmo = true;
    public static boolean showTimer = true;
    public static boolean showFrame = true;
    private static Image hudImage;
    private static Image frameImage;
    private static Image tileImage;
    private static Image iconImage;
    private static RleSprite radarScope;
    private static RleSprite radarScopeAlt;
    /**
     * Fuel value seen on the previous drawHud call. It is updated only when formatVersion is 0.
     */
    private static int lastSpeed;
    /**
     * Alternates 0, 1, 0 on successive drawHud calls; warnings blink by testing it.
     */
    private static int blinkPhase;
    /**
     * Fixed at five characters by the static initialiser, so the score shows at most five digits.
     */
    private static StringBuffer scoreBuffer;
    /**
     * Scratch vectors reused for every radar blip; their values only mean something inside one
     * drawRadar loop iteration.
     */
    private static FixedVector2 ownerPos;
    private static FixedVector2 origin;
    private static FixedVector2 projected;
    /**
     * Cycles 0..4 and picks a 26-pixel-wide frame from the icon sheet.
     */
    private static int iconFrame;

    public HudPainter() {
        try {
            HudPainter.hudImage = Image.createImage(Balance.hudImagePath);
            HudPainter.frameImage = Image.createImage(Balance.centerImagePath);
            HudPainter.iconImage = Image.createImage(Balance.iconsImagePath);
            HudPainter.tileImage = Image.createImage("/metal.png");
            // The sprites load only while null, so later constructions reuse the decoded sprites
            // while the images are reloaded.
            if (HudPainter.radarScope == null) {
                HudPainter.radarScope = new RleSprite(new DataInputStream(this.getClass().getResourceAsStream("/radar.ei")), true);
            }
            if (HudPainter.radarScopeAlt == null) {
                HudPainter.radarScopeAlt = new RleSprite(new DataInputStream(this.getClass().getResourceAsStream("/radara.ei")), true);
            }
        } catch (Exception ex) {
            // A load failure is printed and swallowed, and every field not yet reached keeps its
            // previous value, which is null on the first construction.
            ex.printStackTrace();
        }
    }

    public static void resetFlags() {
        HudPainter.showRadar = true;
        HudPainter.showScore = true;
        HudPainter.showShields = true;
        HudPainter.showAmmo = true;
        HudPainter.showDamage = true;
        HudPainter.showTimer = true;
    }

    // Writes the number right-aligned into the buffer, padding with spaces.
    private static void formatNumber(StringBuffer buffer, long value) {
        for (int i = 0; i < buffer.length(); ++i) {
            buffer.setCharAt(i, ' ');
        }
        // Presetting the last cell to '0' makes zero show as "    0". A negative value skips the
        // loop and shows the same way, and 1234 becomes " 1234".
        int digitPos = buffer.length() - 1;
        buffer.setCharAt(digitPos, '0');
        // Only the lowest digits that fit in the buffer are written.
        while (value > 0L && digitPos >= 0) {
            // value % 10 + 48 gives the ASCII digit; for example, 123456 in five cells ends up as
            // "23456".
            buffer.setCharAt(digitPos--, (char)(value % 10L + 48L));
            value /= 10L;
        }
    }

    /**
     * Fills the screen column by column from the top-left corner; the last tile of a row or column
     * may hang past the 240x320 edge.
     */
    public static void drawTiles(Graphics graphics) {
        int x = 0, y;
        while (x < 240) {
            y = 0;
            while (y < 320) {
                graphics.drawImage(HudPainter.tileImage, x, y, 0);
                y += HudPainter.tileImage.getHeight();
            }
            x += HudPainter.tileImage.getWidth();
        }
    }

    /**
     * Panels draw in a fixed order, so later ones overlap earlier ones, and the radar comes last.
     * Level.primaryHero is used without a null check, and maxHealth, boostMax and the turret angle
     * range are used as divisors.
     */
    public static void drawHud(Graphics graphics, Renderer renderer, Level world) {
        int rd;
        Character primary = Level.primaryHero;
        if (HudPainter.showRadar) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, 0, 0, 70, 70, 0, 0, 0);
            // Needle angle: (minTurretAngle/20 - 2)*45 plus the turret's share of its min..max
            // travel scaled to 90. For example, min 40, max 80 and turretAngle 60 give 0*45 +
            // 20*90/40 = 45.
            int health = (primary.minTurretAngle / 20 - 2) * 45 + (primary.turretAngle - primary.minTurretAngle) * 90 / (primary.maxTurretAngle - primary.minTurretAngle);
            if (health > 260) {
                // Past 260 the angle becomes 260 plus RandomUtil.nextBoundedHalf(15), recomputed
                // on each call.
                health = 260 + RandomUtil.nextBoundedHalf(15);
            }
            if (health < 0) {
                health = 0;
            }
            graphics.setColor(-1);
            // The needle starts at the gauge centre (34,34); each table value times 25, shifted
            // right by 10, gives the end offset.
            graphics.drawLine(34, 34, 34 + (TrigTables.sin(health) * 25 >> 10), 34 + (TrigTables.cos(health) * 25 >> 10));
        }
        if (HudPainter.showDamage) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, 70, 0, 70, 70, 170, 0, 0);
            // The four direction-hit quadrants, each 35x35 over the 70x70 panel at x 170, show
            // only on calls where blinkPhase is 0 and that side's timer is positive.
            if (HudPainter.blinkPhase == 0 && primary.frontTimer > 0) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 35, 0, 35, 35, 205, 0, 0);
            }
            if (HudPainter.blinkPhase == 0 && primary.leftTimer > 0) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, 0, 35, 35, 170, 0, 0);
            }
            if (HudPainter.blinkPhase == 0 && primary.rightTimer > 0) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 35, 35, 35, 35, 205, 35, 0);
            }
            if (HudPainter.blinkPhase == 0 && primary.backTimer > 0) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, 35, 35, 35, 170, 35, 0);
            }
            // Clamped to 0..maxHealth so the main ring never passes a full circle.
            int health = primary.health > primary.maxHealth ? primary.maxHealth : primary.health;
            if (health < 0) {
                health = 0;
            }
            // For example, health 50 of 100 gives green 127, red 192 and an arc of 180 degrees
            // starting at the top (90).
            int green = health * 255 / primary.maxHealth;
            int red = 255 - green / 2;
            int rh = health * 360 / primary.maxHealth;
            graphics.setColor(red, green, 0);
            graphics.getColor();
            graphics.drawArc(174, 4, 61, 61, 90, rh);
            graphics.drawArc(175, 5, 59, 59, 90, rh);
            if (primary.health > primary.maxHealth) {
                // Health above maxHealth adds a red outer ring, where an excess of twice maxHealth
                // fills 360 degrees; max 100 and health 150 give 50*360/200 = 90 degrees.
                rh = (primary.health - primary.maxHealth) * 360 / (primary.maxHealth * 2);
                graphics.setColor(255, 0, 0);
                graphics.getColor();
                graphics.drawArc(173, 3, 63, 63, 90, rh);
                graphics.drawArc(176, 6, 57, 57, 90, rh);
            }
        }
        // Shown only when bit 2 of aiFlags is set; it draws one 12-pixel icon per unit of
        // primary.mode, starting at x 175.
        if (HudPainter.showShields && (primary.aiFlags & 2) != 0) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, HudPainter.hudImage.getHeight() - 17, 70, 17, 170, 70, 0);
            for (int i = 0; i < primary.mode; ++i) {
                ImageUtil.drawAligned(graphics, HudPainter.iconImage, HudPainter.iconImage.getWidth() - 12, HudPainter.iconImage.getHeight() - 13, 12, 13, 175 + i * 12, 72, 0);
            }
        }
        if (HudPainter.showTimer) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, 84, 70, 56, 42, 184, 260, 0);
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, HudPainter.hudImage.getHeight() - 17, 70, 17, 170, 302, 0);
        }
        if (HudPainter.showFrame) {
            graphics.drawImage(HudPainter.frameImage, 120, 0, 17);
        }
        if (world.formatVersion == 0) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, 0, HudPainter.hudImage.getHeight() - 42, 42, 42, 0, 261, 0);
            // Cooldown needle angle is 180 + fuel * 180 / boostMax, clamped at 0 from
            // below only.
            int i = 180 + primary.fuel * 180 / Balance.boostMax;
            // With fuel at half of boostMax the angle is 270, and with fuel 0 it is 180.
            if (i < 0) {
                i = 0;
            }
            graphics.setColor(52, 65, 56);
            graphics.drawLine(21, 281, 21 + (TrigTables.sin(i) * 13 >> 10), 281 + (TrigTables.cos(i) * 13 >> 10));
        }
        // The phase flips here, after the damage quadrants have used the old value and before the
        // fuel, timer and blink checks below use the new one, so within one call the two groups
        // blink opposite each other.
        HudPainter.blinkPhase = (HudPainter.blinkPhase + 1) % 2;
        if (world.formatVersion == 0) {
            // Low-fuel warning: blinks while fuel is below a third of boostMax.
            if (HudPainter.blinkPhase == 0 && primary.fuel < Balance.boostMax / 3) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, 42, HudPainter.hudImage.getHeight() - 42, 42, 21, 0, 282, 0);
            }
            // Flashes when fuel has risen since the previous call, which lastSpeed records.
            if (HudPainter.blinkPhase == 1 && primary.fuel > HudPainter.lastSpeed) {
                ImageUtil.drawAligned(graphics, HudPainter.hudImage, 42, HudPainter.hudImage.getHeight() - 21, 42, 21, 0, 282, 0);
            }
            HudPainter.lastSpeed = primary.fuel;
        }
        if (HudPainter.showAmmo) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, HudPainter.hudImage.getHeight() - 17, 70, 17, 0, 302, 0);
            // One reserve icon per unit, 20 pixels apart from x 5.
            for (int i = 0; i < primary.reserve; ++i) {
                ImageUtil.drawAligned(graphics, HudPainter.iconImage, 0, HudPainter.iconImage.getHeight() - 12, 19, 12, 5 + i * 20, 305, 0);
            }
        }
        if (primary.moveTimer > 0) {
            graphics.setColor(255, 0, 0);
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, HudPainter.iconFrame * 26, 0, 26, 28, 199, 268, 0);
            // The frame advances only while moveTimer is positive, so the animation resumes where
            // it stopped.
            HudPainter.iconFrame = ++HudPainter.iconFrame % 5;
        }
        if (primary.timers[0] > 0) {
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, 19, HudPainter.iconImage.getHeight() - 12, 11, 12, 176, 305, 0);
        }
        if (primary.timers[1] > 0) {
            // Picks an icon column 11 pixels wide; timers[1] of 1500 gives rd 4, which reads from
            // x 63 + 44 = 107.
            rd = primary.timers[1] * 8 / 3000;
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, 63 + rd * 11, HudPainter.iconImage.getHeight() - 12, 11, 12, 188, 305, 0);
        }
        if (primary.timers[2] > 0) {
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, 30, HudPainter.iconImage.getHeight() - 12, 11, 12, 200, 305, 0);
        }
        if (primary.timers[3] > 0) {
            if (HudPainter.blinkPhase == 0) {
                graphics.setColor(0, 255, 0);
                graphics.drawRect(28, 24, 16, 9);
            }
            graphics.setColor(255, 0, 0);
            // The red bar is 14 - timers[3]*14/4500 wide: 0 at 4500, 7 at 2250, and growing to 14
            // as the timer runs out.
            graphics.fillRect(29, 25, 14 - primary.timers[3] * 14 / 4500, 7);
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, 41, HudPainter.iconImage.getHeight() - 12, 11, 12, 212, 305, 0);
        }
        if (primary.timers[4] > 0) {
            ImageUtil.drawAligned(graphics, HudPainter.iconImage, 52, HudPainter.iconImage.getHeight() - 12, 11, 12, 224, 305, 0);
            graphics.setColor(255, 0, 0);
            // One vertical line every 2 pixels from x 182; timers[4] of 50 gives 23 lines, the
            // last at x 226.
            rd = primary.timers[4] * 23 / 50;
            for (int i = 0; i < rd; ++i) {
                graphics.drawLine(182 + i * 2, 26, 182 + i * 2, 34);
            }
        }
        if (HudPainter.showScore) {
            ImageUtil.drawAligned(graphics, HudPainter.hudImage, HudPainter.hudImage.getWidth() - 70, HudPainter.hudImage.getHeight() - 17, 70, 17, 0, 70, 0);
            // The score goes through formatNumber, so only its lowest five digits show.
            HudPainter.formatNumber(HudPainter.scoreBuffer, LoadingScreen.loadState.score);
            TextRenderer.getInstance().drawText(graphics, 15, 72, HudPainter.scoreBuffer);
        }
        drawRadar(graphics, world);
    }

    /**
     * Paints the scope sprite at (85,11) or (85,12) and rotates its palette from entry 1 to the
     * last entry on each call. Version 0 draws a cone with the hero near the bottom (cy 68); any
     * other version draws a cross with the hero at the centre (cy 35) and a larger range. Each
     * blip is placed by rotating and scaling its offset from the hero into the 70x70 scope.
     */
    private static void drawRadar(Graphics graphics, Level world) {
        int cy;
        int scopeRange;
        switch (world.formatVersion) {
            case 0:
                HudPainter.radarScope.paintRgb(graphics, 85, 12, true);
                HudPainter.radarScope.palette.rotate(1, HudPainter.radarScope.palette.pixels.length - 1, 2);
                graphics.setColor(0, 200, 0);
                graphics.drawLine(120, 11, 120, 81);
                graphics.drawLine(85, 11, 120, 81);
                graphics.drawLine(155, 11, 120, 81);
                graphics.drawLine(85, 46, 120, 81);
                graphics.drawLine(155, 46, 120, 81);
                cy = 68;
                scopeRange = 327680;
                break;
            default:
                HudPainter.radarScopeAlt.paintRgb(graphics, 85, 11, true);
                HudPainter.radarScopeAlt.palette.rotate(1, HudPainter.radarScopeAlt.palette.pixels.length - 1, 1);
                graphics.setColor(0, 200, 0);
                graphics.drawLine(85, 46, 155, 46);
                graphics.drawLine(120, 11, 120, 81);
                cy = 35;
                scopeRange = 983040;
                break;
        }
        // world distance that maps onto the 70-pixel scope
        int radarRange = scopeRange;
        // Only tiles that are both updatable and active get a blip.
        for (int i = 0; i < world.tiles.length; ++i) {
            if (world.tiles[i].updatable && world.tiles[i].active) {
                HudPainter.origin.set(Level.primaryHero.position.x, Level.primaryHero.position.y);
                HudPainter.ownerPos.copyFrom(world.tiles[i].position);
                // Rotates the tile about the hero by (450 - heading) mod 360 degrees; a heading of
                // 90 gives 0, so no rotation.
                MathUtil.rotateVector(HudPainter.ownerPos, HudPainter.origin, (360 - Level.primaryHero.heading + 90) % 360, HudPainter.projected);
                // Offset*70/radarRange, plus the hero's scope position; in version 0 an offset of
                // 163840 gives 35 + 35 = 70, the right edge.
                HudPainter.projected.x = (HudPainter.projected.x - HudPainter.origin.x) * 70 / radarRange + 35;
                HudPainter.projected.y = (HudPainter.projected.y - HudPainter.origin.y) * 70 / radarRange + cy;
                // Blips out of range are pinned to the scope border instead of being dropped.
                if (HudPainter.projected.x < 0) {
                    HudPainter.projected.x = 0;
                }
                if (HudPainter.projected.x > 70) {
                    HudPainter.projected.x = 70;
                }
                if (HudPainter.projected.y < 0) {
                    HudPainter.projected.y = 0;
                }
                if (HudPainter.projected.y > 70) {
                    HudPainter.projected.y = 70;
                }
                // Faction 2 is drawn magenta, faction 3 yellow, and every other faction green.
                switch (world.tiles[i].faction) {
                    case 2:
                        graphics.setColor(255, 0, 255);
                        break;
                    case 3:
                        graphics.setColor(255, 255, 0);
                        break;
                    default:
                        graphics.setColor(0, 255, 0);
                        break;
                }
                graphics.fillRect(85 + HudPainter.projected.x, 11 + HudPainter.projected.y, 2, 2);
            }
        }
    }

    static {
        // Five spaces set the fixed width of the score field used by formatNumber.
        HudPainter.scoreBuffer = new StringBuffer("     ");
        HudPainter.ownerPos = new FixedVector2();
        HudPainter.origin = new FixedVector2();
        HudPainter.projected = new FixedVector2();
        HudPainter.iconFrame = 0;
    }
}
