// Stand-in for FlipShare (me.wangyuwei.flipshare), written from the app's calls.
package me.wangyuwei.flipshare;

/** One entry of a FlipShareView: its title, title colour and background colour. */
public class ShareItem {
    public final String title;
    public final int titleColor;
    public final int bgColor;

    public ShareItem(String title, int titleColor, int bgColor) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
    }
}
