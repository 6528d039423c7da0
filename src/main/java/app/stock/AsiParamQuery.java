package app.stock;

final class AsiParamQuery extends ObvIndicator {
   AsiParamQuery(ChartScreen chartScreen) {
      super(chartScreen);
      this.paramEnabled = true;
      this.paramCount = 1;
      this.paramName = "ASI";
      this.paramNames[0] = "ASI=";
   }
}
