/*
 * What a MessageReader fills: value slot 0 holds the context every message is read with, and
 * getWriter gives the writer each decoded message is applied to.
 */
package unnamed;

public abstract class PageData {
    public ContextSource[] values = new ContextSource[1];

    public abstract Writer getWriter();
}
