/*
 * Drives a main-menu screen as a four-state key machine: state 1 gives keys to the top button bar,
 * state 0 to the menu commands, state 2 to a setting step and state 3 to the command handler, and
 * any key left unhandled goes to the base screen. buildMenu fills the top bar with five buttons
 * whose command ids 1000–1004 are routed by dispatchMenuCommand, from a key or a touch release.
 * Two of those commands first pass through ensureLoggedIn, which shows a login prompt instead when
 * the stored host text does not qualify. relayout sizes the side panel and clip area from shared
 * screen metrics.
 */
package app.stock;

import javax.microedition.lcdui.Image;

public class MainMenuScreen extends Screen {
   /**
    * Current key state, 0 to 3 as switched on in handleKeyAction; it starts at 1 so the top bar
    * has focus first.
    */
   protected int state = 1;

   public MainMenuScreen(BasePage parentScreen) {
      super(parentScreen);
   }

   protected final void handleKeyAction(int keyCode) {
      boolean handled = false;
      // Each state gets the key first; handled stays false for keys it rejects so the base class
      // still sees them.
      switch(this.state) {
      case 0:
         handled = this.handleMenuCommand(keyCode);
         break;
      case 1:
         // The top bar gets the key first; codeMinus2 and codeMinus1 count as leaving the bar only
         // when the bar itself did not consume them.
         if (!this.topBar.handleKey(keyCode)) {
            if (keyCode == ChartUtils.codeMinus2) {
               this.state = 2;
               this.setMenuVisible(false);
               handled = true;
            } else if (keyCode == ChartUtils.codeMinus1) {
               this.state = 0;
               this.setMenuVisible(false);
               // Highlighting the list shows that focus has moved to the menu commands of state 0.
               this.listView.highlighted = true;
               handled = true;
            }
         } else if (keyCode == ChartUtils.codeMinus5) {
            // The result is matched against the command ids given in buildMenu, so selectedIndex
            // holds an id such as 1002, not a position.
            this.selectedIndex = this.topBar.findFocusedSize();
            this.dispatchMenuCommand(this.selectedIndex);
            handled = true;
         }

         // Repaints after every key in state 1, handled or not, so changes in bar focus show at
         // once.
         MainCanvas.instance.repaintList();
         break;
      case 2:
         handled = this.handleSettingKey(keyCode);
         break;
      case 3:
         handled = this.handleCommand(keyCode);
      }

      if (!handled) {
         super.handleKeyAction(keyCode);
      }
   }

   /**
    * Returns focus to the top bar: state 1, bar status 1, list highlight off.
    */
   protected final void onLeftKey() {
      this.state = 1;
      this.setMenuVisible(true);
      this.listView.highlighted = false;
   }

   protected final void onRightKey() {
      this.state = 3;
      this.setPanelVisible(true);
      this.listView.highlighted = false;
   }

   protected final void onCancel() {
      this.state = 2;
   }

   protected final void onBeforeSwitch() {
      this.state = 3;
   }

   protected final void resetMenuSelection() {
      this.state = 0;
   }

   /**
    * Top bar status is 1 while it has focus and 0 otherwise.
    */
   protected final void setMenuVisible(boolean visible) {
      if (visible) {
         this.topBar.setStatus((short)1);
      } else {
         this.topBar.setStatus((short)0);
      }

   }

   protected final void setPanelVisible(boolean visible) {
      this.menu.setStatus((short)1);
   }

   /**
    * Acts only in state 2: codeMinus1 goes back to the top bar and codeMinus2 moves on to state 3;
    * any other key returns false, so the caller falls back to the base screen.
    */
   protected boolean handleSettingKey(int keyCode) {
      boolean handled = false;
      if (this.state == 2) {
         if (keyCode == ChartUtils.codeMinus1) {
            this.state = 1;
            this.setMenuVisible(true);
            handled = true;
         } else if (keyCode == ChartUtils.codeMinus2) {
            this.state = 3;
            this.setPanelVisible(true);
            handled = true;
         }
      }

      return handled;
   }

   protected void onMenuItem(int itemId) {
      // Ids 1286 to 1288 reset the menu's currently selected tab child to type 0 and status 0 and
      // select tab 0, then open the name dialog; all other ids go to the base handler.
      if (itemId >= 1286 && itemId <= 1288) {
         int selected = this.menu.selectedTab;
         Component item = (Component)this.menu.children.elementAt(selected);
         item.type = 0;
         item.status = 0;
         this.menu.selectedTab = 0;
         switch(itemId) {
         case 1286:
            MainCanvas.instance.openNameDialog();
            return;
         case 1287:
            MainCanvas.instance.openNameDialog();
            return;
         case 1288:
            MainCanvas.instance.openNameDialog();
         default:
         }
      } else {
         super.onMenuItem(itemId);
      }
   }

   /**
    * Maps a top-bar command id to the next screen; 1001 and 1003 open only when ensureLoggedIn
    * passes, and an id outside 1000–1004 does nothing.
    */
   private void dispatchMenuCommand(int commandId) {
      switch(commandId) {
      case 1000:
         MainCanvas.instance.setScreen(new AccountScreen2(this.parent));
         return;
      case 1001:
         if (this.ensureLoggedIn()) {
            MainCanvas.instance.setScreen(new MenuScreen(this.parent, 0));
         }

         return;
      case 1002:
         MainCanvas.instance.setScreen(new SettingsPage(this.parent));
         return;
      case 1003:
         if (this.ensureLoggedIn()) {
            MainCanvas.instance.setScreen(new FeedbackScreen(this.parent));
         }

         return;
      case 1004:
         // Opens the same MenuScreen class as 1001, but with mode argument 1 and no login check.
         MainCanvas.instance.setScreen(new MenuScreen(this.parent, 1));
      default:
      }
   }

   protected final boolean ensureLoggedIn() {
      // Logged in means the flag is set and hostText is exactly 11 characters long; a 10-character
      // value, for example, fails and brings up the prompt.
      boolean loggedIn = ChartUtils.enabled && ChartUtils.hostText != null && ChartUtils.hostText.length() == 11;
      if (!loggedIn) {
         String message = "“在线交易”功能和“自选股”云存储功能   ，需注册登录后才可使用。另外注册后还可免费使用1个月特色功能（不收取服务费，只收取基本通信费，由移动或联通收取）。";
         // Both flags are set before the prompt opens, marking this screen as waiting for the
         // login outcome.
         this.waiting = true;
         this.pendingLogin = true;
         PromptScreen prompt = new PromptScreen(this);
         // Shows the registration and login explanation with two buttons; the title is set after
         // show, and then the prompt replaces this screen.
         prompt.show(message, "注册", "登录", 6);
         prompt.title = "软件登录";
         MainCanvas.instance.setScreen(prompt);
      }

      // False tells the caller to skip its own screen change, because the prompt is now showing.
      return loggedIn;
   }

   protected boolean onTouchDown(int x, int y) {
      // The base screen gets first claim on the press; the top bar sees it only when that returns
      // false.
      if (super.onTouchDown(x, y)) {
         return true;
      } else if (this.topBar.handlePress(x, y)) {
         MainCanvas.instance.repaintList();
         return true;
      } else {
         return false;
      }
   }

   protected boolean onTouchUp(int x, int y) {
      if (super.onTouchUp(x, y)) {
         return true;
      } else if (this.topBar.handleRelease(x, y)) {
         // A release on a bar button activates it the same way codeMinus5 does, then focus is left
         // on the top bar.
         this.selectedIndex = this.topBar.findFocusedSize();
         this.dispatchMenuCommand(this.selectedIndex);
         this.state = 1;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds five buttons with command ids 1000 to 1004 into a full-width bar, one barHeight tall,
    * placed just below the first bar.
    */
   protected final void buildMenu() {
      BasePage screen = this;
      MenuItem[] items;
      (items = new MenuItem[5])[0] = new MenuItem(null, "账户", 1000, 13, 1);
      items[1] = new MenuItem(null, "充值", 1001, 13, 1);
      items[2] = new MenuItem(null, "设置", 1002, 13, 1);
      items[3] = new MenuItem(null, "反馈", 1003, 13, 1);
      items[4] = new MenuItem(null, "其它", 1004, 13, 1);
      screen.topBar = new ListContainer(null);

      int i;
      for(i = 0; i < items.length; ++i) {
         screen.topBar.addChild(items[i]);
      }

      screen.topBar.setBounds(0, Screen.barHeight, Screen.screenWidth, Screen.barHeight);
      // onCreate runs before the sizes are read, because the item bounds used below come from it.
      screen.topBar.onCreate();
      // The same three images, sized from the first item, are given to every button; styles 0, 6
      // and 1 give the normal, hover and pressed looks.
      int width = items[0].bounds.width();
      int height = items[0].bounds.height();
      Image normalImage = ImageUtil.createButtonImage(width, height, 0);
      Image hoverImage = ImageUtil.createButtonImage(width, height, 6);
      Image pressedImage = ImageUtil.createButtonImage(width, height, 1);

      for(i = 0; i < items.length; ++i) {
         MenuItem item = items[i];
         item.normalImage = normalImage;
         item.hoverImage = hoverImage;
         item.pressedImage = pressedImage;
      }

   }

   public void relayout() {
      // The side panel is a ScrollBar.thumbWidth-wide strip at the right edge, below both top bars
      // and above the bottom bar.
      this.sidePanel.bounds.setBounds(Screen.screenWidth - ScrollBar.thumbWidth - 1, Screen.barHeight + Screen.barHeight + 1, Screen.screenWidth - 1, Screen.screenHeight - Screen.barHeight - 1);
      this.sidePanel.layout();
      // The content clip starts under both bars; when the side panel is open, its right edge stops
      // one pixel left of the panel.
      this.clipRect.setBounds(0, Screen.barHeight + Screen.barHeight, Screen.screenWidth, Screen.screenHeight);
      if (this.sideOpen) {
         this.clipRect.right = this.sidePanel.bounds.left - 1;
      } else {
         this.clipRect.right = Screen.screenWidth;
      }

      if (this.overlay != null) {
         this.overlay.setSize(Screen.screenHeight - Screen.barHeight, Screen.screenWidth);
      }

      // The key bar is laid out last, after the content area is set.
      Screen.keyBar.relayout();
   }
}
