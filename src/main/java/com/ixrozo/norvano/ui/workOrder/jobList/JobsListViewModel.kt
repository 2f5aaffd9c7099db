package com.ixrozo.norvano.ui.workOrder.jobList

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.WorkOrderRepository
import kotlinx.coroutines.launch

/**
 * The jobs screen's actions on the work orders kept on the device.
 */
class JobsListViewModel(
    private val workOrderRepository: WorkOrderRepository,
) : ViewModel() {

    sealed class Action {
        /** Keeps the work order's JSON under its id, for offline use. */
        class SaveOffline(val id: Int, val json: String) : Action()
    }

    fun add(action: Action) {
        when (action) {
            is Action.SaveOffline -> viewModelScope.launch {
                workOrderRepository.insertWorkOrder(action.id, action.json)
            }
        }
    }
}
