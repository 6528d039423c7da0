package app.stock;

// 筹码聚散: a bar per record and its two averages, drawn like 大单比率
final class ScatterOptionItem extends BigOrderRatioIndicator {
    ScatterOptionItem(ChartScreen chart) {
        super(chart);
        this.title = "筹码聚散";
        this.labels[0] = "=";
    }
}
