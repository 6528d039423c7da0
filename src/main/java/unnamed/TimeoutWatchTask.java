/*
 * A timer task that checks once a second whether a LoadingOverlay is still showing. It stops when
 * the overlay is hidden or when done is set by the overlay's hide. After 120 s, if the overlay is
 * still visible and AppConfig.loggedIn is false, it hides the overlay, shows a dialog with state
 * -1 to the current page and repaints the canvas.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import cn.brilaria.TradeController;

/**
 * 显示窗口的超时处理任务
 */
final class TimeoutWatchTask extends TimerTask {

    /**
     * 对象所属
     */
    private LoadingOverlay owner = null;

    /**
     * 构造函数
     * 
     * @param overlay
     *            所监视的等待窗口
     */
    TimeoutWatchTask(LoadingOverlay overlay) {
        owner = overlay;
    }

    public void run() {
        long start = System.currentTimeMillis();
        // Clears the flag so the loop runs; if the overlay was already hidden, the first isShowing
        // check ends it straight away.
        owner.done = false;

        while (!owner.done) {
            long spent = System.currentTimeMillis() - start;
            // 120000 ms is two minutes; while loggedIn is true, polling goes on past the limit
            // until the overlay is hidden.
            if (spent >= 120000L) {
                if (owner.isShowing() && !AppConfig.loggedIn) {
                    owner.hide();
                    // The current page must implement ResultListener for this cast; dialog state
                    // -1 is the case that HoldingQueryScreen's onItemUpdated answers by restarting
                    // the session.
                    TextUtil.showDialog(-1, "系统提示", "非常抱歉，服务器正忙，请稍后再试，如仍失败，请联系蓝海科技客服400-000-0000.[错误代码：" + AppConfig.codeForbidden + "]", (ResultListener) TradeController.getCanvas().getCurrentPage());
                    owner.done = true;
                    ((Canvas) TradeController.getCanvas()).repaint();
                }
            }

            // 窗口已关闭则结束监视
            if (!owner.isShowing()) {
                owner.done = true;
            }

            System.gc();
            try {
                // Polls once per second, so hiding the overlay is noticed within about a second.
                Thread.currentThread().sleep(1000L);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
