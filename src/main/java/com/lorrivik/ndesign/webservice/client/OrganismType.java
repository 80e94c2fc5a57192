/*
 * Lists the supported organisms; each prints as its display label, so MOUSE prints as Mouse.
 */
package com.lorrivik.ndesign.webservice.client;

public enum OrganismType {
	HUMAN("Human"),
	MOUSE("Mouse"),
	RAT("Rat");
	
    private final String value;
    
    private OrganismType(String value){
            this.value = value;
    }

    public String toString(){
            return value;
    }
}
