package app.viewmodel2

import androidx.lifecycle.U_2
import androidx.lifecycle.X_2
import app.viewmodel.a_2
import kotlin.reflect.KClass

object ViewModelFactory : X_2.c_2 {
    override fun <T : U_2> create(
        modelClass: KClass<T>,
        extras: a_2
    ): T {
        // Extras are ignored; only the Java class is passed on.
        return BaseActivity.createViewModel(modelClass.java)
    }
}
