// Stand-in for the offer-wall ad SDK's callback interface (the SDK itself is not rebuilt here).
package cn.waps;

public interface UpdatePointsNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
