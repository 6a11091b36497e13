/*
 * Shows a four-page carousel: pages 0 to 2 each show a slide image with a price line, and page 3
 * shows wrapped header text. readKeys moves between pages with wraparound, throttled by
 * inputCooldown, which onTick counts down. Key -6 on pages 0 to 2 fills the SmsSender request from
 * the AirCombat arrays, and on page 3 opens a URL built from AirCombat.wapString. Key -7 returns
 * to the main menu through exitPending, which onTick acts on, or in exitMode closes the
 * application. exitMode also skips the slides and prices and swaps the labels.
 */
package unnamed;

import MenuState.AirCombat;

import framework.MIDletTemplate;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MoreGamesMenu extends GameScreen implements InputListener
{
    /**
     * Static, so it persists across instances; onKeyPressed clears it before closing the
     * application.
     */
    public static boolean exitMode = false;
    
    private Image[] slideImages;
    private Image leftArrow;
    private Image rightArrow;
    private int selectedIndex = 0;
    private boolean showPriceList = true;
    private boolean hideArrows;
    private boolean active;
    private boolean exitPending;
    /**
     * Counted down by dt in onTick. readKeys accepts a page change only at 0 and then resets it to
     * 500, so a held key moves one page per 500 units of dt.
     */
    private int inputCooldown = 500;
    private StringBuffer headerText;
    private StringBuffer[] priceLines;
    private SmsSender smsRequest;
    
    private TextRenderer textRenderer;
    
    /**
     * The constructor only sets labels, through initMenu; images and texts are loaded in onLoad.
     */
    public MoreGamesMenu(Byte id, GameEngine eng)
    {
        super(id, eng);
        new StringBuffer("");
        hideArrows = false;
        exitPending = false;
        initMenu();
    }
    
    public final boolean onLoad(Object arg)
    {
        selectedIndex = 0;
        // Created once and kept across loads; collectGarbage does not drop it.
        if (smsRequest == null)
            smsRequest = new SmsSender();
        
        try
        {
            // In exitMode the array is allocated but its entries stay null; onPaint's exitMode
            // checks never read them.
            if (showPriceList)
                priceLines = new StringBuffer[AirCombat.priceString.length];

            textRenderer = TextRenderer.getInstance();

            headerText = new StringBuffer(Strings.moreGamesTitle + "\n" + AirCombat.wapString);
            if ((showPriceList) && (!exitMode))
                for (int i = 0; i < AirCombat.priceString.length; i++)
                    priceLines[i] = new StringBuffer(Strings.priceLabel + " " + AirCombat.priceString[i] + " pln z vat");
            
            // A non-null arg must be a Boolean; null lets the screen accept keys.
            active = (arg == null) ? true : (Boolean)arg;
            exitPending = false;

            if (!exitMode)
            {
                // Four slots but only three images; slot 3 stays null because page 3 draws text
                // instead.
                slideImages = new Image[4];
                for (int i = 0; i < 3; i++)
                    slideImages[i] = Image.createImage(new StringBuffer("/s").append(i).append(".png").toString());
            }
            
            leftArrow = Image.createImage("/leftarrow.png");
            rightArrow = Image.createImage("/rightarrow.png");
        }
        catch (Exception e)
        {
            System.out.println("blad w moregames init");
            e.printStackTrace();
        }

        // onUpdate refreshes the labels. The getKeyStates call after it discards key presses
        // latched before the screen appeared, so they cannot turn the carousel.
        onUpdate();
        
        ((GameCanvas)engine).getKeyStates();
        
        return true;
    }

    public final void onKeyPressed(int code)
    {
        // Sets exitPending instead of changing state here; the change happens in onTick.
        if ((code == -7) && (active))
        {
            if (!exitMode)
                exitPending = true;
            else
            {
                exitMode = false;
                MIDletTemplate.midlet.destroyApp(true);
            }
        }
        
        if ((code == -6) && (active) && (showPriceList))
        {
            // Only fills the request fields and marks the request pending.
            if ((smsRequest != null) && (selectedIndex < 3) && (!exitMode))
            {
                smsRequest.pending = true;
                smsRequest.text = AirCombat.codeString[selectedIndex];
                smsRequest.address = AirCombat.numberString[selectedIndex];

                System.out.println(new StringBuffer().append("sms text: ").append(smsRequest.text).append(" numer: ").append(smsRequest.address).toString());
            }
            
            if ((selectedIndex == 3) && (!exitMode))
                MIDletTemplate.midlet.openUrl(new StringBuffer().append("http://").append(AirCombat.wapString).toString());
        }
        // '#' toggles the music here as on every other screen.
        super.onKeyPressed(code);
    }

    public final void handleAction(int dt) {}

    public final void onTick(int dt)
    {
        // Clamped at 0, so a long frame cannot leave a negative cooldown.
        if ((inputCooldown -= dt) < 0)
            inputCooldown = 0;

        super.onTick(dt);

        // Handled after super.onTick, so the state change happens outside the key handler.
        if (exitPending)
        {
            exitPending = false;
            engine.changeState(Balance.mainMenuId);
        }
    }

    public final void onUpdate()
    {
        centerMessage = Strings.moreGamesLabel;
        
        if (showPriceList)
            topMessage = Strings.topText;
        
        bottomMessage = exitMode ? new StringBuffer("zakoncz") : Strings.backText;
        if (exitMode)
            topMessage = new StringBuffer("pobierz");
    }
    
    public final void onPaint(Graphics g)
    {
        super.onPaint(g);
     
        try
        {
            if (!exitMode)
            {
                // Slides are centred on a 240 by 320 screen: a 200-pixel-wide image is drawn at x
                // 20.
                if ((selectedIndex < 3) && (slideImages != null) && (slideImages[selectedIndex] != null) && (!hideArrows))
                    g.drawImage(slideImages[selectedIndex], (240 - slideImages[selectedIndex].getWidth()) / 2, (320 - slideImages[selectedIndex].getHeight()) / 2, 0);
                g.drawImage(leftArrow, 12, (320 - leftArrow.getHeight()) / 2, 0);
                g.drawImage(rightArrow, 228 - rightArrow.getWidth(), (320 - leftArrow.getHeight()) / 2, 0);
            }
            
            if ((selectedIndex == 3) && (headerText != null) && (!exitMode))
            {
                // The header block is centred on y 160, using the height of its wrapped lines plus
                // one.
                int headerHeight = textRenderer.heightOf(1 + textRenderer.wrappedLines(240, 320, headerText, true));
                textRenderer.drawWrapped(g, 40, 160 - headerHeight / 2, 160, 320, 0, headerText, true);
            }
                
            // The price line starts 10 pixels below the slide's bottom edge: a 100-pixel-tall
            // slide puts it at y 160 + 50 + 10 = 220.
            if ((showPriceList) && (!exitMode) && (selectedIndex < 3) && (priceLines[selectedIndex] != null))
                textRenderer.drawWrapped(g, 13, 160 + slideImages[selectedIndex].getHeight() / 2 + 10, 214, 320, 0, priceLines[selectedIndex], true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("nie zaladowano obrazkow");
        }
    }
    
    /**
     * Drops the slides and texts, which onLoad recreates; the arrows and the SMS request are kept.
     */
    public final void collectGarbage()
    {
        slideImages = null;
        hideArrows = false;
        headerText = null;
        priceLines = null;
        
        System.gc();
    }

    private void initMenu()
    {
        try
        {
            onUpdate();
        }
        catch (Exception e)
        {
            System.out.println("wyjatek podczas create menu more games");
        }
    }
    
    public final void readKeys()
    {
        int knownKeys;
        
        if (((knownKeys = ((GameCanvas)engine).getKeyStates()) & GameCanvas.RIGHT_PRESSED) != 0)
        {
            if ((!hideArrows) && (inputCooldown <= 0))
            {
                // Right wraps from page 3 to 0 and left wraps from 0 to 3. Once one key moves the
                // page, the reset cooldown blocks the other key in the same call.
                selectedIndex = (selectedIndex < 3) ? selectedIndex + 1 : 0;
                inputCooldown = 500;
            }
        }

        if ((knownKeys & GameCanvas.LEFT_PRESSED) != 0)
        {
            if ((!hideArrows) && (inputCooldown <= 0))
            {
                selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : 3;
                inputCooldown = 500;
            }
        }
    }

    public final void setPaused(boolean focus)
    {
        super.setPaused(focus);
    }
}
