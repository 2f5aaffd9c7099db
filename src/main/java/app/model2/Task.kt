/*
 * Defines the common parcelable shape of a task item and registers three file subclasses for
 * polymorphic kotlinx serialization. isSameAs compares only selected fields to decide whether two
 * tasks differ.
 */
package app.model2

import android.graphics.drawable.BitmapDrawable
import android.os.Parcelable
import app.data.MyLocation
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import java.util.Date

interface Task : Parcelable {

	companion object TaskModule {
		fun serializersModule(): SerializersModule {
			return SerializersModule {
				// Registers the subclasses under the Task base type; a serializer built with this
				// module can only decode these three types.
				polymorphic(Task::class) {
					subclass(DownloadableFile::class, DownloadableFile.serializer())
					subclass(UploadableFile::class, UploadableFile.serializer())
					subclass(TransferableFile::class, TransferableFile.serializer())
				}
			}
		}
	}

	var id: Int?
	var name: String

	val owner: ItemCategory

	var notes: String?
	val metadata: Map<String, Any?>
	val extras: Map<String, Any?>

	var state: TransferState

	val schedule: MimeType
	val dueDate: Date

	val isDone: Boolean

	var isArchived: Boolean
	var isActive: Boolean
	val isRecurring: Boolean
	val isOverdue: Boolean

	var location: MyLocation?

	var icon: BitmapDrawable?

	fun setPinned(value: Boolean)

	/**
	 * simple check to make sure there isnt a difference we care about
	 */
	fun isSameAs(other: Task): Boolean {
		// schedule is compared only by subType and dueDate by its millisecond value; metadata,
		// extras and icon are not compared.
		return id == other.id
				&& name == other.name
				&& owner == other.owner
				&& state == other.state
				&& schedule.subType == other.schedule.subType
				&& dueDate.time == other.dueDate.time
				&& isArchived == other.isArchived
				&& isActive == other.isActive
				&& location == other.location
				&& isRecurring == other.isRecurring
				&& isOverdue == other.isOverdue
				&& isDone == other.isDone
				&& notes == other.notes
	}
}
