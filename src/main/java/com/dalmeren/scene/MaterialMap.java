/*
 * Holds one texture map's name, class, sub-number, amount, bitmap path and type, read line by line
 * from the owning list's reader until the map block's closing brace. The enclosing Material uses
 * subNumber to choose the slot the map goes into, so a map's placement depends entirely on its
 * *MAP_SUBNO line.
 */
package com.dalmeren.scene;

import java.util.StringTokenizer;

public final class MaterialMap {

    final MaterialList owner;
    public String name;
    public String className;
    public int subNumber;
    public float amount;
    public String bitmapPath;
    public String mapType;
    Material material;

    MaterialMap(MaterialList owner, Material material) {
        this.owner = owner;
        // -1 marks a map that has no *MAP_SUBNO line; Material drops such maps because -1 is
        // outside its slot range.
        this.subNumber = -1;
        this.amount = 0;
        this.material = material;
    }

    final void parse() {
        while (true) {

            final StringTokenizer token = this.owner.reader.nextLineTokens();
            // At the end of input the method returns with whatever fields have been read so far.
            if (token == null) {
                return;
            }
            if (!token.hasMoreTokens()) continue;

            String s = token.nextToken();
            if (s.equalsIgnoreCase("*MAP_NAME")) {

                name = TokenUtil.nextQuotedString(token);
                if (this.owner.reader.debugLevel < 3) continue;
                String log = "map name >>>" + name + "<<<";
                continue;
            }
            if (s.equalsIgnoreCase("*MAP_CLASS")) {
                className = TokenUtil.nextQuotedString(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MAP_SUBNO")) {
                subNumber = TokenUtil.nextInt(token);
                continue;
            }
            if (s.equalsIgnoreCase("*MAP_AMOUNT")) {
                amount = TokenUtil.nextFloat(token);
                continue;
            }
            if (s.equalsIgnoreCase("*BITMAP")) {
                bitmapPath = TokenUtil.nextQuotedString(token);
                if (this.owner.reader.debugLevel < 3) continue;
                String log = "map path >>>" + bitmapPath + "<<<";
                continue;
            }
            if (s.equalsIgnoreCase("*MAP_TYPE")) {
                mapType = TokenUtil.nextToken(token);
                continue;
            }
            // The closing brace ends the map; any other unknown keyword is skipped.
            if (s.equalsIgnoreCase("}")) break;
            if (this.owner.reader.debugLevel < 2) continue;
            String log = "MATERIAL MAP - UNKNOWN TOKEN: " + s;
        }
    }
}
