/*
 * Wraps a cause in a ParseException at the state's line and column.
 */
package unnamed;

final class WrappedException extends ParseException {

    WrappedException(ParserState state, String reason, Exception ex) {
        super(reason, ex, state.line, state.column);
    }
}
