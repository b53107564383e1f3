/*
 * Holds one shared color, chosen from a preference string by setColorScheme, which buildFlakes
 * reads into each new flake.
 */
package app.snowfall;

import android.graphics.Color;

public class ColorPalette
{
    public static int color = Color.WHITE;
    
    /**
     * Codes "2" to "7" pick fixed colors, and any other string, including the default "1", gives
     * white. A null argument throws.
     */
    public static void setColorScheme( String s) {
            if( s.equals("2")) {
                        color = 0xFFD72626;
            } else if (s.equals("3") ) {
                color = 0xFF22DA22;
            } else if (s.equals("4") ) {
                color = 0xFF14A0E9;
            } else if (s.equals("5") ) {
                color = 0xFFE5E519;
            } else if (s.equals("6") ) {
                color = 0xFF8560A8;
            } else if (s.equals("7") ) {
                color =  0xFF000000;
            } else {
                color = Color.WHITE;
            }
    }
}
