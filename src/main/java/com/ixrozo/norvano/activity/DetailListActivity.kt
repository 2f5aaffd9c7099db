/*
 * Shows a field's barrels in a one-column list: createIntent puts the field into the intent as a
 * parcelable extra, and onCreate reads it back, titles the toolbar with its name and hands its
 * barrels to the FastAdapter-backed list.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.model2.BarrelModel
import app.model2.FieldModel
import app.ui.binding.ToolbarListBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * The barrels of a detail field (a barrel group's barrel list), one row each, under the field's
 * name.
 */
class DetailListActivity : AppCompatActivity() {

    private val binding by lazy { ToolbarListBinding.inflate(layoutInflater) }

    private val itemAdapter = ItemAdapter<BarrelModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // A missing extra gives a null field, so the title is then cleared and the list stays
        // empty.
        val field = intent.getParcelableExtra<FieldModel>(KEY_FIELD)
        binding.toolbar.title = field?.fieldName
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = FastAdapter.with(itemAdapter)
        // orEmpty turns null barrels into an empty list.
        itemAdapter.set(field?.barrels.orEmpty())
    }

    companion object {
        /**
         * The extra key shared by createIntent and onCreate.
         */
        private const val KEY_FIELD = "DETAIL_FIELD"

        fun createIntent(context: Context, fieldModel: FieldModel, productId: Int, batchHasMovableVessels: Boolean): Intent =
            Intent(context, DetailListActivity::class.java).putExtra(KEY_FIELD, fieldModel)
    }
}
