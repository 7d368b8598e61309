// Stand-in for the billing library's purchase listener.
package purchase

interface PurchaseListener {
    fun onProductPurchased(productId: String, purchaseToken: String)

    fun displayErrorMessage(message: String)

    fun onUserCancelBilling()
}
