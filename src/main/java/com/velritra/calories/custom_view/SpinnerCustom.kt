/*
 * Spinner subclass that stores its attribute set and fills itself from a string list through a new
 * ArrayAdapter built with a caller-given row layout.
 */
package com.velritra.calories.custom_view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner

class SpinnerCustom(context: Context, attrs: AttributeSet?): AppCompatSpinner(context, attrs) {
    var attrs: AttributeSet? =null

    init {
        this.attrs = attrs
        setup()
    }

    private fun setup() {
    }


    fun setItems(data: List<String>, idLayout: Int) {
        val arrayAdapter = ArrayAdapter(context, idLayout, data)
        this.adapter = arrayAdapter
    }

}
