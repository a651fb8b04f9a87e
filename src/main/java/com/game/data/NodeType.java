/*
 * Enum of node content kinds with int codes; valueOf(int) overloads the built-in valueOf(String)
 * to map 1 to Text and 2 to Image.
 */
package com.game.data;

/**
 * 节点类型，用来标识节点是文本还是图片
 */
public enum NodeType {
    Text(1), Image(2), Unknown(3);

    private int value;

    NodeType(int value) {
        this.value = value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NodeType valueOf(int typeValue) {
        // Any other code, such as 0 or 3, matches no case and keeps this Unknown default.
        NodeType type = NodeType.Unknown;
        switch (typeValue) {
            case 1: // 1=Text
                type = NodeType.Text;
                break;
            case 2: // 2=Image
                type = NodeType.Image;
                break;
        }
        return type;
    }
}
