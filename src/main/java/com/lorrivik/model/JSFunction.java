/*
 * Named JavaScript functions, each name stored as a ready call expression with its parentheses.
 */
package com.lorrivik.model;

public enum JSFunction {

    IS_FINISH_BUTTON_ENABLED("isFinishButtonEnabled()");

    private String name;

    JSFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
