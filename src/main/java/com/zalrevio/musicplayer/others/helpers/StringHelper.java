/*
 * Static text helpers that share no state. cleanString shortens a string to a core form: it strips
 * some punctuation and digits, then cuts at a dash, parenthesis, colon or feature marker.
 * removeHrefTag keeps only the text before the first '<'. isAlpha tests whether every character is
 * a letter, and countLines counts the lines of a string.
 */
package com.zalrevio.musicplayer.others.helpers;

public class StringHelper
{
    /**
     * Applies each step to the result of the one before it. For example, "Song Name (Live) -
     * Remix" loses its ')' and becomes "Song Name (Live - Remix". The dash is at index 16, so the
     * text is cut to "Song Name (Live ". The '(' is then at index 10, which gives "Song Name ",
     * with the trailing space kept.
     */
    public static String cleanString(String oldTitle)
    {
        if (oldTitle == null)
            return "";
        String toReturn= oldTitle.replaceAll("\\. ","").replaceAll("&","and").replace(")","");
        // Digits are stripped unless the whole string equals one of three listed exceptions,
        // ignoring case. For example, "Track 2" becomes "Track ".
        if(!toReturn.equalsIgnoreCase("U2") && !toReturn.equalsIgnoreCase("Maroon 5") && !toReturn.equalsIgnoreCase("21"))
            toReturn = toReturn.replaceAll("[0-9]", "");

        try {

            if(toReturn.contains("-")) {
                // A dash after index 2 cuts the string there. A dash at index 0 to 2 instead
                // causes every dash to be removed, so "-A-B" becomes "AB". The '(' rule below
                // works the same way.
                if (toReturn.indexOf("-") > 2)
                    toReturn = toReturn.substring(0, toReturn.indexOf("-"));
                else
                    toReturn = toReturn.replaceAll("-", "");
            }

            if(toReturn.contains("(")) {
                if (toReturn.indexOf("(") > 2)
                    toReturn = toReturn.substring(0, toReturn.indexOf("("));
                else
                    toReturn = toReturn.replace("(", "");
            }

            if(toReturn.contains(":")) {
                toReturn = toReturn.substring(0, toReturn.indexOf(":"));
            }

            if (toReturn.toLowerCase().contains(" feat ")) {
                // The +1 keeps the space before " feat ", so "Song feat X" becomes "Song ". The "
                // ft " and " ft." rules below do the same. The "featuring" cut has no +1.
                toReturn = toReturn.substring(0, toReturn.toLowerCase().indexOf(" feat ") + 1);
            }

            if (toReturn.toLowerCase().contains("featuring")) {
                toReturn = toReturn.substring(0, toReturn.toLowerCase().indexOf("featuring"));
            }

            if (toReturn.toLowerCase().contains(" ft ")) {
                toReturn = toReturn.substring(0, toReturn.toLowerCase().indexOf(" ft ") + 1);
            }

            if (toReturn.toLowerCase().contains(" ft.")) {
                toReturn = toReturn.substring(0, toReturn.toLowerCase().indexOf(" ft.") + 1);
            }

        } catch (Exception e) {
            // A failing step leaves toReturn as it was after the last step that succeeded, and
            // that value is returned.
            e.printStackTrace();
        }
            return toReturn;
    }

    public static String removeHrefTag(String htmlString)
    {

        if(htmlString==null)
            return "";
        // The result stops one character before '<'. "Hi <a>" gives "Hi". Text without '<' is
        // returned whole, and text starting with '<' gives "".
        if(htmlString.indexOf('<')<0)
            return htmlString;
        int end= htmlString.indexOf('<')-1;
        return htmlString.substring(0,Math.max(end,0));
    }


    /**
     * Character.isLetter also accepts letters outside the Latin alphabet. A space or digit makes
     * the result false, an empty string gives true, and name must not be null.
     */
    public static boolean isAlpha(String name) {
        char[] chars = name.toCharArray();

        for (char c : chars) {
            if(!Character.isLetter(c)) {
                return false;
            }
        }

        return true;
    }

    public static int  countLines(String str)
    {

        // CRLF is listed first so that a Windows line break counts once, not twice. split drops
        // trailing empty strings, so "a\nb\n" gives 2, "" gives 1, and "\n" gives 0.
        String lines[] = str.split("\r\n|\r|\n");
        return  lines.length;
    }
}
