/*
 * CSV row describing a Spine asset, read through columns A to E, with its E column turned into a
 * key-value lookup.
 */
package com.vellalio.smafdz.newworld;

import com.vellalio.smafdz.csv.CsvColumn;
import java.util.HashMap;
import java.util.Map;

public final class SpineInfo {
    @CsvColumn(name = "A")
    String codeA;
    @CsvColumn(name = "B")
    String name;
    @CsvColumn(name = "C")
    String codeC;
    @CsvColumn(name = "D")
    String codeD;
    @CsvColumn(name = "E")
    String params;
    private Map<String, String> paramMap;


    public final String getParam(String key) {
        return paramMap.get(key);
    }
    /**
     * Splits on ':' and then on the first '=', so idle=stand:run=a=b maps run to a=b; an entry
     * without '=' throws. It must run before getParam, because the map stays null when params is
     * null.
     */
    public final boolean parseParams() {
        if(params!=null) {
            String[] strings = params.split(":");
            paramMap = new HashMap<>(strings.length);
            for(String s : strings) {
                String[] tuple = s.split("=", 2);
                paramMap.put(tuple[0], tuple[1]);
            }
        }
        return true;
    }
    /**
     * Appends .json unless the name already ends in .skel or .json, so hero becomes
     * spines/hero.json.
     */
    public final String getSkeletonPath() {
        if(name.endsWith(".skel") || name.endsWith(".json")) {
            return "spines/" + name;
        }else {
            return "spines/" + name + ".json";
        }
    }
    public final String getCodeA() {
        return codeA;
    }

    public final String getCodeD() {
        return codeD;
    }

    public final String getCodeC() {
        return codeC;
    }
}
