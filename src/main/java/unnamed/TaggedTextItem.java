/*
 * A label item in a bold, large default face whose text may begin with a tag in braces:
 * "{id}Price" gives tag "id" and text "Price". Without a leading brace pair, the tag is null and
 * the full text is shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TaggedTextItem extends LabelItem
{
    String tag;
    
    public TaggedTextItem(final String text) {
        super(text);
        if (text.startsWith("{")) {
            final int n = text.indexOf(125) + 1;
            if (n > 0) {
                this.tag = text.substring(1, n - 1);
                this.text = text.substring(n, text.length());
                this.font = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);
                return;
            }
        }
        this.tag = null;
        this.text = text;
        this.font = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
}
