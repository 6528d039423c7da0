/*
 * Final subclass of ButtonItem that adds nothing; its constructor passes the text and listener
 * straight to super.
 */
package unnamed;

public final class FormComponent extends ButtonItem
{
    public FormComponent(String text, ClickListener listener)
    {
        super(text, listener);
    }
}
