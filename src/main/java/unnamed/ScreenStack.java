/*
 * Keeps one shared stack of screens that createScreen builds by numeric type and navigateBack
 * unwinds. createScreen evicts an old screen once more than three are stacked, releases an earlier
 * screen of the same type, and pushes the new one. navigateBack skips screens of type 17, and when
 * the last non-login screen goes it builds type 6 or type 1 depending on the database dirty flag.
 * clear releases every screen and drops the singleton, so the next getInstance starts empty.
 */
package unnamed;

import java.util.Stack;

public final class ScreenStack
{
	private Stack stack = new Stack();
	private static ScreenStack instance = null;

	public static ScreenStack getInstance() {
		if ( instance == null ) {
			instance = new ScreenStack();
		}

		return instance;
	}

	public final void clear() {
		while ( stack!=null && stack.size() > 0 ) {
			( (BaseScreen) stack.pop() ).release();
		}
		// Dropping the instance makes the next getInstance return a new, empty stack.
		instance = null;
	}

	/**
	 * Returns the type of the screen under the top one, looking one further down when that screen
	 * is type 17. With a single screen it returns that screen's type, and -1 when the stack is
	 * empty.
	 */
	public final int getTopType() {
		int size = stack.size();
		short type = -1;
		if ( size > 1 ) {
			if ( (type = ( (BaseScreen)stack.elementAt(size-2) ).getScreenType()) == 17 ) {
				type = ( (BaseScreen)stack.elementAt(size-3) ).getScreenType();
			}
		} else if ( size == 1 ) {
			type = ( (BaseScreen)stack.elementAt(0) ).getScreenType();
		}

		return type;
	}

	/**
	 * Discards the top screen, and a type-17 screen right under it, then returns the new top
	 * without popping it.
	 */
	public final BaseScreen navigateBack() {
		int size;
		if ( (size = stack.size()) > 1 ) {
			stack.pop();
			if ( ( (BaseScreen)stack.elementAt(size = stack.size()-1) ).getScreenType() == 17 ) {
				stack.pop();
			}

			size = stack.size();
			return ( (BaseScreen)stack.elementAt(size-1) );
		} else if ( size == 1 ) {
			// A last screen of type 1 is kept. Any other type is popped and replaced by a new
			// HoldingQueryScreen (6) when the dirty flag is set, or else by a TradeLoginForm (1).
			if ( ( (BaseScreen)stack.elementAt(0) ).getScreenType() != 1 ) {
				stack.pop();
				return ( StockDatabase.getInstance().dirty )? this.createScreen((short)6, false, null) : this.createScreen((short)1, false, null);
			} else {
				return (BaseScreen)stack.elementAt(0);
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds a screen of the given type and pushes it, after releasing the current top when
	 * clearTop is set. The returned screen gets data when data is non-null, and always gets its
	 * type. Type 2 or an unknown type returns null, and type 16 is built but not pushed.
	 */
	public final BaseScreen createScreen( short type, boolean clearTop, Object data ) {
		BaseScreen screen;
		if ( clearTop && stack.size() > 0 && (screen = (BaseScreen)stack.pop()) != null ) {
			screen.release();
		}

		BaseScreen element;
		int i;
		// With more than three screens stacked, one is evicted before the push: the bottom one, or
		// the second one if the bottom is type 1, so a login screen at the bottom stays. For [1,
		// A, B, C], A goes and the stack holds four after the push.
		if ( stack.size() > 3 ) {
			if ( (element = (BaseScreen)stack.elementAt(0)).getScreenType() != 1 ) {
				stack.removeElementAt(0);
				if ( element != null ) {
					element.release();
				}
			} else {
				element = (BaseScreen)stack.elementAt(1);
				stack.removeElementAt(1);
				if ( element != null ) {
					element.release();
				}
			}
		}

		// Only the first screen already of this type is released, so the new one replaces it.
		for ( i = 0; i < stack.size(); i++) {
			if ( ( (BaseScreen)stack.elementAt(i) ).getScreenType() != type ) {
				continue;
			}

			element = (BaseScreen)stack.elementAt(i);
			stack.removeElementAt(i);
			if ( element != null ) {
				element.release();
			}
			break;
		}

		screen = null;
		switch ( type ) {
			case 1: {
				int loginType;
				try {
					// The login type is parsed from tagFour and kept only if it appears in
					// AppConfig.optionIds; a value not found there, or text that is not a number,
					// falls back to 1.
					loginType = Integer.parseInt(StockDatabase.getInstance().tagFour);
					int k;
					for ( k = 0; k < AppConfig.optionIds.length; ++k ) {
						if ( loginType == AppConfig.optionIds[k] ) {
							break;
						}

						if ( k == AppConfig.optionIds.length - 1 ) {
							loginType = 1;
							break;
						}
					}
				} catch ( NumberFormatException e ) {
					loginType = 1;
				}

				screen = new TradeLoginForm(loginType);
				stack.push(screen);
				break;
			}
			case 2:
			default:
				break;
			case 3:
				screen = new StockOrderForm();
				stack.push(screen);
				break;
			case 4:
				screen = new FundQueryForm();
				stack.push(screen);
				break;
			case 5:
				screen = new EntrustQueryForm();
				stack.push(screen);
				break;
			case 6:
				screen = new HoldingQueryScreen();
				stack.push(screen);
				break;
			case 7:
				screen = new QueryHistoryForm();
				stack.push(screen);
				break;
			case 8:
				screen = new HistoryQueryScreen();
				stack.push(screen);
				break;
			case 9:
				screen = new PasswordChangePage();
				stack.push(screen);
				break;
			case 10:
				screen = new BranchSelectScreen();
				stack.push(screen);
				break;
			case 11:
				screen = new BankTransferPage();
				stack.push(screen);
				break;
			case 12:
				screen = new ExchangeHistoryPage();
				stack.push(screen);
				break;
			case 13:
				screen = new LoginRecordScreen();
				stack.push(screen);
				break;
			case 14:
				screen = new CouponSelectForm((short)14);
				stack.push(screen);
				break;
			case 15:
				screen = new InfoScreen();
				stack.push(screen);
				break;
			case 16:
				// This screen is returned without being pushed on the stack.
				screen = new ErrorScreen((boolean)( (StockDatabase.getInstance().showChart)? true : false ));
				break;
			case 17:
				screen = new ConfirmScreen();
				stack.push(screen);
				break;
			case 18:
				screen = new ProgressScreen();
				stack.push(screen);
				break;
			case 19:
				screen = new DetailScreen();
				stack.push(screen);
				break;
			case 20:
				screen = new CouponSelectForm((short)20);
				stack.push(screen);
				break;
			case 21:
				screen = new AccountTypeListForm();
				stack.push(screen);
				break;
			case 22:
				screen = new NoticeScreen();
				stack.push(screen);
				break;
			case 23:
				screen = new FormScreen();
				stack.push(screen);
		}

		if ( screen != null ) {
			if ( data != null ) {
				screen.setData(data);
			}
			screen.setScreenType(type);
		}

		System.gc();
		return screen;
	}

	/**
	 * Returns the top screen without removing it, or null when the stack is empty.
	 */
	public final BaseScreen peek() {
		return ( stack != null && !stack.isEmpty() )? (BaseScreen)stack.lastElement() : null;
	}
}
