/*
 * Configures an ObvIndicator as a one-series ASI indicator with value label "ASI=".
 */
package app.stock;

final class AsiParamQuery extends ObvIndicator {
   AsiParamQuery(ChartScreen chartScreen) {
      super(chartScreen);
      this.hasValue = true;
      this.seriesCount = 1;
      this.title = "ASI";
      this.labels[0] = "ASI=";
   }
}
