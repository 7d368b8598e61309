// Stand-in for the ads wrapper's error model.
package admodels

class AdError(val message: String?)
