/*
 * Enum of game kinds, each tied to an int code, with valueToGameType turning a code back into a
 * constant.
 */
package com.game.data;

public enum GameType {
    GameType_MakeSentence(1),
    GameType_Link(2),
    GameType_BankedCloze(3),
    GameType_Circle(4),
    GameType_Listen(5),
    GameType_Read(6),
    GAME_TYPE_Unknown(0);

    private int value;

    private GameType(int value) {

        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 整型转游戏类型
     *
     * @param typeValue 游戏类型值
     * @return 游戏类型
     */
    public static GameType valueToGameType(int typeValue) {
        // Starts as GAME_TYPE_Unknown so any code outside 1 to 6, for example 0, 7 or -1, yields
        // the unknown constant.
        GameType type = GAME_TYPE_Unknown;

        // Matches on literal numbers rather than each constant's value field, so 3 returns
        // GameType_BankedCloze.
        switch (typeValue) {
            case 1:
                type = GameType_MakeSentence;
                break;
            case 2:
                type = GameType_Link;
                break;
            case 3:
                type = GameType_BankedCloze;
                break;
            case 4:
                type = GameType_Circle;
                break;
            case 5:
                type = GameType_Listen;
                break;
            case 6:
                type = GameType_Read;
                break;
            default:
                type = GAME_TYPE_Unknown;
                break;
        }

        return type;
    }
}
