// Stand-in for the ads wrapper's interstitial holder: never loaded, since no ad loads here.
package admodels

class InterstitialAdHolder(val adUnitId: String) {
    val isLoaded: Boolean = false
}
