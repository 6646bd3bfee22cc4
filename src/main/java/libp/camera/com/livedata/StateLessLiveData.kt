/*
 * Wraps each observer so that, if a value already exists at registration, the first dispatch is
 * dropped; later changes reach lifecycle observers as 0 and forever observers as the current
 * value. Forever wrappers are stored under the original observer so that removal can find them.
 */
package libp.camera.com.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 状态无关注入的observe: 注册时若已有值，忽略随之而来的那次回调，之后和[LiveData]的机制一样
 * */
class StateLessLiveData : LiveData<Byte>() {
    // 只通知发生了变化，传给observer的值固定为0
    override fun observe(owner: LifecycleOwner, observer: Observer<in Byte>) {
        // This is set once per registration and is true only when a value existed beforehand, so
        // only the first dispatch is skipped.
        val notifyUnlessInitial = object {
            var initial = value != null
        }
        super.observe(owner, Observer {
            if (notifyUnlessInitial.initial) {
                notifyUnlessInitial.initial = false
            } else {
                observer.onChanged(0.toByte())
            }
        })
    }

    private val foreverWrappers = HashMap<Observer<in Byte>, Observer<in Byte>>()

    override fun observeForever(observer: Observer<in Byte>) {
        val notifyCurrentUnlessInitial = object {
            var initial = value != null
        }
        val wrapper = Observer<Byte> {
            if (notifyCurrentUnlessInitial.initial) {
                notifyCurrentUnlessInitial.initial = false
            } else {
                if (value != null)
                    observer.onChanged(value!!)
            }
        }
        foreverWrappers[observer] = wrapper
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in Byte>) {
        // Forever observers were registered through their wrapper, so the wrapper is what gets
        // removed. Any other observer is passed through unchanged.
        val registered: Observer<in Byte> = foreverWrappers.remove(observer) ?: observer
        super.removeObserver(registered)
    }

    companion object
}
