package fenronor.mobility.internal;

public final class PoiDwellState {
    final double threshold;
    PoiStore history;
    long lastTime = 0;
    int count = 0;

    public PoiDwellState(PoiStore history, double rate) {
        this.threshold = rate * 1000 * 0.85;
        this.history = history;
    }
}
