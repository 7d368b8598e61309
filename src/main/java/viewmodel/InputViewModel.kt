/*
 * A view-model type that adds no members to BaseViewModel.
 */
package viewmodel

import app.ui2.BaseViewModel

class InputViewModel : BaseViewModel()
