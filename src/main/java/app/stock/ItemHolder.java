package app.stock;

/**
 * A labelled cell of an ItemGrid: an Option under the name the grid uses.
 */
final class ItemHolder extends Option {
}
