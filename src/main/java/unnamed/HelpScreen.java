/*
 * Shows the bundled help text as a scrolling list of headings and paragraphs, and turns the
 * headings into a menu for jumping to a topic. loadHelpText fills the list from a resource. It
 * must run before buildMenu or selectTopic can find any headings. selectTopic scrolls to the first
 * heading whose tag matches the topic, ignoring case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class HelpScreen extends VisualList
{
    public final void applyColor(DataReader reader)
    {
        super.applyColor(reader);
        // The list background follows the style's background color, on top of the list's own color
        // settings.
        this.backgroundColor = reader.getBackgroundColor();
    }

    public HelpScreen(int width, int height)
    {
        super(width, height);
        this.setTitle("Help");
    }

    /**
     * A line starting with '.' becomes a TaggedTextItem heading without the dot; other lines
     * become LabelItem. Empty lines add nothing. End of stream surfaces as EOFException and ends
     * the loop; a last line without a line end is still added. The stream is closed, and the list
     * repainted and laid out, even on failure.
     */
    public final void loadHelpText()
    {
        boolean isTopic = false;
        StringBuffer buffer = new StringBuffer();
        DataInputStream stream = null;

        try
        {
            this.clearItems();
            stream = new DataInputStream(this.getClass().getResourceAsStream("/help.txt"));
            buffer.setLength(0);
            while (true)
            {
                byte readByte;
                if ((readByte = stream.readByte()) == -1)
                {
                    break;
                }
                // a line starting with '.' is a topic heading
                if (buffer.length() == 0 && (isTopic = readByte == 46))
                {
                    // The dot is dropped by reading the next byte in its place.
                    readByte = stream.readByte();
                }
                // Bytes are appended as chars one at a time, so only single-byte text keeps its
                // characters.
                if (readByte != 10 && (char) readByte != '\r')
                {
                    buffer.append((char) readByte);
                    if (readByte == -1)
                    {
                        break;
                    }

                }
                else
                {
                    // Skips the byte after a line end, so lines are expected to end with a
                    // two-byte pair such as CR LF. A lone LF would lose the first byte of the next
                    // line.
                    stream.readByte();
                    if (buffer.length() != 0)
                    {
                        if (isTopic)
                        {
                            this.addItem(new TaggedTextItem(buffer.toString()));
                        }
                        else
                        {
                            this.addItem(new LabelItem(buffer.toString()));
                        }
                    }
                    // The buffer is cleared at every line end, so the next byte is again checked
                    // for a heading dot.
                    buffer.setLength(0);
                }
            }

        }
        catch (IOException e)
        {
            if (buffer.length() != 0)
            {
                this.addItem(isTopic ? new TaggedTextItem(buffer.toString()) : new LabelItem(buffer.toString()));
            }
        }
        finally
        {
            try
            {
                if (stream != null) stream.close();
            }
            catch (IOException e)
            {}
            this.repaint2();
            // Every item is cast to WrappedText and given the list width so its wrapping fits the
            // screen. An item of any other type would fail here.
            for (int index = 0; index < this.items.size(); ++index)
            {
                ((WrappedText) this.items.elementAt(index)).setWidth(this.getWidth());
            }
        }
    }

    public final void selectTopic(String topic)
    {
        int index;
        TaggedTextItem item;
        if (topic != null)
        {

            // Widths are set as the loop goes, so only items up to the matching heading get the
            // current width.
            for (index = 0; index < this.items.size(); ++index)
            {
                ((WrappedText) this.items.elementAt(index)).setWidth(this.getWidth());
                if (this.items.elementAt(index) instanceof TaggedTextItem)
                {
                    item = (TaggedTextItem) this.items.elementAt(index);
                    if (item.tag != null && topic.equalsIgnoreCase(item.tag))
                    {
                        // The scroll offset is taken from heightUpTo for the index just before the
                        // heading, and the search stops at the first match.
                        this.scrollOffset = this.heightUpTo(index - 1);
                        this.repaint2();
                        break;
                    }
                }
            }
        }
    }

    public final MenuScreen buildMenu()
    {
        MenuScreen menu = new MenuScreen(this.getWidth(), this.getHeight());
        // The menu starts with a close command (40001) and a separator. It then adds one entry per
        // tagged heading, each with command 40002 and the heading's tag attached.
        menu.addItem(new MenuItem("Close Help", 40001));
        menu.addItem(new Separator());
        for (int index = 0; index < this.items.size(); ++index)
        {
            TaggedTextItem item;
            if (this.items.elementAt(index) instanceof TaggedTextItem)
            {
                item = (TaggedTextItem) this.items.elementAt(index);
                if (item.tag != null)
                {
                    String text = item.getText();
                    menu.addItem(new MenuItem(text, 40002, item.tag));
                }
            }
        }

        return menu;
    }

}
