package app.stock;

/**
 * A page of the quote side: BasePage under the name most pages extend and read its statics by.
 */
public abstract class Screen extends BasePage {
    public Screen() {
    }

    public Screen(BasePage parent) {
        super(parent);
    }
}
