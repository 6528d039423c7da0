package app.stock;

import cn.galvizo.StockMlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
   public static MainCanvas instance;

   public MenuScreen2 model = null;
   public BasePage currentScreen = null;
   public static int repaintCount = 0;
   NewsPage loader = null;
   TickerScreen refresher = null;
   LoginAdScreen homeScreen = null;

   public MainCanvas() {
      instance = this;

      try {
         this.setFullScreenMode(true);
         if(!Strings.ready) {
            Strings.ready = this.hasPointerEvents();
         }

         Strings.inited = this.getWidth() * this.getHeight() > 69000;
         this.refresher = new TickerScreen();
         this.layout();
         this.model = new MenuScreen2((Screen)null);
         (new ImageLoader(this)).start();
         if(StockMlet.instance.mode == 2) {
            this.currentScreen = StockMlet.instance.savedPage;
            StockMlet.instance.savedPage = null;
            this.homeScreen = null;
         } else {
            this.homeScreen = new LoginAdScreen();
            this.currentScreen = this.homeScreen;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void stopWorkers() {
      if(this.refresher != null) {
         if(this.refresher.scrollThread.isAlive()) {
            this.refresher.scrollThread.stopped = true;
         }

         this.refresher.scrollThread = null;
         this.refresher = null;
         TickerScreen.lastVersion = 0;
      }

      if(this.loader != null) {
         this.loader.waiting = true;
         this.loader = null;
      }

   }

   public final void resetScreen() {
      if(!Strings.ready && Strings.noneCode == 0 && Strings.hostText.length() == 0) {
         this.currentScreen = new KeySetupScreen((Screen)null, true);
      } else if(Strings.hostText.length() >= 11 && Strings.statusText.length() != 0 && Strings.rowCount != 0) {
         this.currentScreen = this.model;
         this.model.busy = true;
         this.model.startLoading();
      } else {
         this.currentScreen = new LoginScreen((Screen)null, 0);
      }

      this.currentScreen.relayout();
      this.repaint();
   }

   protected final void sizeChanged(int width, int height) {
      Screen.screenWidth = width;
      Screen.screenHeight = height;
      Screen.footerHeight = Screen.barHeight = Strings.fontHeight + Strings.scaleB + Strings.scaleC;
      Screen.screenHeight -= Screen.footerHeight;
      Screen.pageSize = Screen.screenHeight / Screen.barHeight - 2;
      if(this.refresher.baseOffset > Screen.barHeight) {
         this.refresher.baseOffset = Screen.barHeight;
      }

      if(this.currentScreen != null) {
         this.currentScreen.relayout();
         if(this.currentScreen.listView != null) {
            this.currentScreen.listView.setBounds(0, 0, Screen.screenWidth, Screen.barHeight);
         }
      }

      if(Strings.inited) {
         try {
            ScrollBar.prevIcon = ImageUtil.resizeImage(Image.createImage("/pic/uparrow.png"), ScrollBar.thumbWidth, ScrollBar.prevIcon.getHeight());
            ScrollBar.nextIcon = ImageUtil.resizeImage(Image.createImage("/pic/downarrow.png"), ScrollBar.thumbWidth, ScrollBar.nextIcon.getHeight());
            ScrollBar.thumbTopImage = ImageUtil.resizeImage(Image.createImage("/pic/scrup.png"), ScrollBar.thumbWidth, 3);
            ScrollBar.thumbBottomImage = ImageUtil.resizeImage(Image.createImage("/pic/scrdown.png"), ScrollBar.thumbWidth, 3);
            ScrollBar.thumbMiddleImage = ImageUtil.resizeImage(Image.createImage("/pic/scrmiddle.png"), ScrollBar.thumbWidth, 3);
         } catch (Exception e) {
            ;
         }

      }
   }

   protected final void layout() {
      this.sizeChanged(this.getWidth(), this.getHeight());
   }

   public final void hideNotify() {
      super.hideNotify();
   }

   public final void showNotify() {
      super.showNotify();
      this.repaint();
   }

   protected final void paint(Graphics graphics) {
      if(this.currentScreen != null) {
         this.currentScreen.paint(graphics);
      }

   }

   public final void repaintList() {
      int width = Screen.screenWidth;
      this.repaint(0, 0, width, Screen.screenHeight - Screen.barHeight);
      this.serviceRepaints();
      this.repaint(0, Screen.screenHeight, width, Screen.footerHeight);
      this.serviceRepaints();
   }

   protected final void keyPressed(int keyCode) {
      if(this.currentScreen != null) {
         this.currentScreen.onKey(keyCode);
      }

   }

   protected final void keyRepeated(int keyCode) {
      if(this.currentScreen != null) {
         this.currentScreen.onKey(keyCode);
      }

   }

   protected final void keyReleased(int keyCode) {
      if(this.currentScreen != null) {
         Screen.refreshCanvas();
      }

   }

   protected final void pointerPressed(int x, int y) {
      Strings.ready = true;
      if(this.currentScreen != null) {
         this.currentScreen.onPointerPressed(x, y);
      }

   }

   protected final void pointerDragged(int x, int y) {
      if(this.currentScreen != null) {
         this.currentScreen.pointerHit(x, y);
      }

   }

   protected final void pointerReleased(int x, int y) {
      if(this.currentScreen != null) {
         this.currentScreen.onPointerClick(x, y);
      }

   }

   public final void setScreen(BasePage screen) {
      if(this.currentScreen != null) {
         this.currentScreen.onRetry();
      }

      if(screen == null) {
         this.currentScreen = this.model;
      } else {
         this.currentScreen = screen;
      }

      this.currentScreen.relayout();
      this.currentScreen.startLoading();
      this.repaint();
   }

   public final void goBack() {
      if(this.currentScreen != null && this.currentScreen != this.model) {
         this.currentScreen.onRetry();
         if(this.currentScreen.parent != null) {
            this.currentScreen = this.currentScreen.parent;
         } else {
            this.currentScreen = this.model;
         }

         this.currentScreen.relayout();
         this.repaint();
      }

   }

   public final void openNameDialog() {
      this.goBack();
      if(this.currentScreen != null && this.currentScreen.getDataScreen() != null && this.currentScreen.getDataScreen() instanceof StockPickMenuA || this.currentScreen.getDataScreen() instanceof StockPickMenuB || this.currentScreen.getDataScreen() instanceof SpecialStockScreen) {
         StockListScreen listScreen;
         if(this.currentScreen.getDataScreen() instanceof StockPickMenuB) {
            (listScreen = new StockListScreen(this.currentScreen.getDataScreen(), (short)24, "股票名称", (short)-2, 1, 0, ((StockListScreen)this.currentScreen).getVariant())).onDataReady();
            listScreen.busy = false;
            listScreen.retry = true;
            listScreen.pageIndex2 = ((StockListScreen)this.currentScreen).getPageIndex();
            listScreen.waiting = false;
            this.setScreen(listScreen);
         } else if(this.currentScreen.getDataScreen() instanceof StockPickMenuA) {
            (listScreen = new StockListScreen(this.currentScreen.getDataScreen(), (short)25, "股票名称", (short)-2, 1, 0, ((StockListScreen)this.currentScreen).getVariant())).onDataReady();
            listScreen.busy = false;
            listScreen.retry = true;
            listScreen.pageIndex2 = ((StockListScreen)this.currentScreen).getPageIndex();
            listScreen.waiting = false;
            this.setScreen(listScreen);
         } else if(this.currentScreen.getDataScreen() instanceof SpecialStockScreen) {
            (listScreen = new StockListScreen(this.currentScreen.getDataScreen(), (short)26, "股票名称", (short)-2, 2, 0, ((StockListScreen)this.currentScreen).getVariant())).onDataReady();
            listScreen.busy = false;
            listScreen.retry = true;
            listScreen.pageIndex2 = ((StockListScreen)this.currentScreen).getPageIndex();
            listScreen.waiting = false;
            this.setScreen(listScreen);
         }
      } else {
         this.currentScreen.startLoading();
      }

   }

   public final void startRefresh() {
      (new DelayedInitThread(this)).start();
   }
}
