// Stand-in for the ads wrapper's configuration key (the app token).
package adconfig

class AdConfigKey(val token: String)
