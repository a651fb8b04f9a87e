/*
 * Serializable holder pairing an integer type code with a GameDetailModel; Gson reads the code
 * from the JSON key g_type and the model from the key game.
 */
package com.game.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataRoot implements Serializable {
    @SerializedName("g_type")
    private int g_type;

    private GameDetailModel game;

    public int getG_type() {
        return g_type;
    }

    public void setG_type(int g_type) {
        this.g_type = g_type;
    }

    public GameDetailModel getGame() {

        return game;
    }

    public void setGame(GameDetailModel game) {
        this.game = game;
    }
}
