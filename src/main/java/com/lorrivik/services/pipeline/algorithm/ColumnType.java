/*
 * Names the kinds of column a data cube can carry, each with the identifier that toString returns.
 */
package com.lorrivik.services.pipeline.algorithm;

public enum ColumnType {
    LANE("lane"),
    LANE_SAMPLE("laneSample"),
    NORMALIZE("normalize"),
    COMBINE("combine"),
    RATIO("ratio");

    private String name;

    ColumnType(String name){
        this.name = name;
    }
    @Override
    public String toString(){
        return name;
    }

    /**
     * Reverse of toString; an unknown or null name throws IllegalArgumentException with no
     * message.
     */
    public static ColumnType getEnum(String name) {
        for(ColumnType tmp : values()) {
            if(tmp.toString().equals(name)) {
                return tmp;
            }
        }
        throw new IllegalArgumentException();
    }

}
