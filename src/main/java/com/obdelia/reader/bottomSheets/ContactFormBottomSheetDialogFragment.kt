/*
 * A bottom sheet that collects a free-text message for one contact category (`type`), checks it,
 * and sends it with the user id from `session` through `WS` on a background coroutine.
 * `onCreateView` binds the views into the lateinit fields, and `onStart` stretches the sheet to
 * full screen height. The send button runs `requestSend(null)`, which shows a toast on error, a
 * success dialog, or a popup asking whether the user is an author. Each popup answer calls
 * `requestSend` again with a code of 0, 1 or 2. `type` must be set before the view is created, and
 * `session` before send is tapped.
 */
package com.obdelia.reader.bottomSheets

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.readium.r2.customapp.utils.network.NetworkState

import timber.log.Timber

class ContactFormBottomSheetDialogFragment :
    BottomSheetDialogFragment() {

    companion object {
        const val TAG = "ContactFormBottomSheet"
    }

    lateinit var buttonCancel: Button
    lateinit var buttonSend: Button
    lateinit var progressBar: ProgressBar
    lateinit var edittextMsg: EditText

    /**
     * Must be assigned by the caller before any send: `requestSend` reads `session.userId` on the
     * background coroutine, and an unassigned lateinit throws there.
     */
    lateinit var session: Session

    /**
     * @see Contact.typeName
     */
    var type = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.bottom_sheet_contact_form,
            container,
            false
        )
        Timber.e("onCreateView")
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            close()
        }

        view.findViewById<TextView>(R.id.textviewTitle).apply {
            // `type` is read here only once, at view creation, so changing it later does not
            // change the title, though later sends do use the new value.
            text = Contact.typeName[type]
        }

        view.findViewById<TextView>(R.id.textviewInfo).apply {
            // When `typeInfoRId` has no entry for `type`, the `?.let` yields null and the info
            // text is left empty.
            text = Contact.typeInfoRId[type]?.let { view.context.getString(it) }
        }

        edittextMsg = view.findViewById<EditText>(R.id.edittextMsg).apply {
            // The cap applies to raw input, so the trimmed message sent later is at most 750
            // characters, and at least 50 because of the check in `requestSend`.
            filters = arrayOf(
                InputFilter.LengthFilter(750)
            )

            //Config scroll in nested edittext' Scroll view
            setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                // The mask strips the pointer-index bits, so ACTION_UP is matched whatever pointer
                // data the action carries.
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false lets the EditText still handle the event itself (cursor
                // placement, its own scrolling).
                false
            }
        }

        progressBar = view.findViewById<ProgressBar>(R.id.progressBar).apply {
            visibility = View.GONE
        }

        buttonCancel = view.findViewById<Button>(R.id.buttonCancel).apply {
            setOnClickListener { close() }
        }

        buttonSend = view.findViewById<Button>(R.id.buttonSend).apply {
            setOnClickListener {
                // Null means the author question has not been answered yet, so the plain endpoint
                // is used.
                requestSend(null)
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // BottomSheetDialogFragment creates a BottomSheetDialog, so the cast holds; the dialog
        // only exists from this point in the lifecycle.
        val dialog: BottomSheetDialog = dialog as BottomSheetDialog
        val behavior: BottomSheetBehavior<*> = dialog.behavior
        // Peek height equal to the screen height, plus a MATCH_PARENT container, makes the sheet
        // open fully expanded instead of half-peeked.
        behavior.peekHeight = getBottomSheetDialogDefaultHeight();
        getDialog()?.findViewById<View>(R.id.design_bottom_sheet)?.apply {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun getBottomSheetDialogDefaultHeight(): Int {
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (getContext() as Activity?)?.display?.getRealMetrics(displayMetrics)
        } else {
            (getContext() as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics);
        }
        // Multiplying by 100 and dividing by 100 leaves the value unchanged: 2000 px stays 2000.
        // If the context is null, the metrics stay unfilled and this returns 0.
        return displayMetrics.heightPixels * 100 / 100;
    }

    private fun close() {
        dismiss()
    }

    private fun requestSend(is_author: Int?) {
        // The keyboard is hidden first, so that a toast or dialog shown next is not covered.
        closeKeyboard()

        if (!NetworkState.isConnectionAvailable(context)) {
            val error = getString(R.string.no_connection)
            showError(error)
            return
        }

        val message = edittextMsg.text.trim().toString()
        // Whitespace is trimmed before counting, so 49 letters padded with spaces is still
        // rejected.
        if (message.length < 50) {
            val error = getString(R.string.message_short_error)
            showError(error)
            return
        }

        // Both buttons stay disabled while the request is in flight to stop duplicate sends; every
        // result branch below re-enables them.
        showProgressBarState()
        // The network call runs on the IO dispatcher. Views, toasts and dialogs are touched only
        // inside `runOnUiThread`.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A non-null `is_author` holds the popup answer and selects the endpoint that also
                // carries that answer.
                val call = if (is_author == null)
                    WS.create(activity).contactOBC(session.userId, type, message, 1)
                else
                    WS.create(activity).contactOBCAndSendIfIsAuthor(session.userId, type, message, 1, is_author)
                activity?.runOnUiThread {
                    if (call.isSuccessful) {
                        Timber.d("contactOBC call success")

                        val response = call.body()
                        //If connection is give byt response is unexpected
                        if (response == null) {
                            Timber.e("contactOBC response is null")
                            val error = getString(R.string.sorry_connection_error)
                            showError(error)
                        } else {
                            Timber.d("contactOBC response is not null")
                            // Branch order matters: an error flag wins even if `ask_if_author` is
                            // also 1.
                            when {
                                response.error -> {
                                    showError(response.msg)
                                }
                                response.ask_if_author == 1 -> {
                                    showAskIfUserIsAnAuthor()
                                }
                                else -> {
                                    //Success
                                    showSuccess(response.msg)
                                }
                            }
                        }
                    } else {
                        Timber.d("contactOBC call error")
                        val error = getString(R.string.sorry_connection_error)
                        showError(error)
                    }

                    hideProgressBarState()
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    val error = getString(R.string.sorry_connection_error)
                    showError(error)
                    hideProgressBarState()
                }
            }
        }
    }

    private fun showAskIfUserIsAnAuthor(){
        Timber.d("showAskIfUserIsAnAuthor")
        val dialogView: View = layoutInflater.inflate(R.layout.popup_ask_if_author, null, false)
        // The popup is not cancelable, so the user must pick one of the three buttons. Each one
        // dismisses it and resends the current message text with that answer.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setCancelable(false)
            .create()
        dialog.show()
        dialogView.findViewById<Button>(R.id.button0).setOnClickListener {
            dialog.dismiss()
            requestSend(0)
        }
        dialogView.findViewById<Button>(R.id.button1).setOnClickListener {
            dialog.dismiss()
            requestSend(1)
        }
        dialogView.findViewById<Button>(R.id.button2).setOnClickListener {
            dialog.dismiss()
            requestSend(2)
        }
    }

    private fun closeKeyboard() {
        val imm: InputMethodManager? =
            edittextMsg.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            // Flags 0 means no special hide conditions; the edit text's window token picks the
            // window whose keyboard is closed.
            imm.hideSoftInputFromWindow(edittextMsg.windowToken, 0)
        }
    }

    private fun showProgressBarState() {
        progressBar.visibility = View.VISIBLE
        buttonCancel.isEnabled = false
        buttonSend.isEnabled = false
    }

    private fun hideProgressBarState() {
        progressBar.visibility = View.GONE
        buttonCancel.isEnabled = true
        buttonSend.isEnabled = true
    }

    private fun showError(error: String) {
        // Errors leave the sheet open, so the user can edit the message and send again.
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    private fun showSuccess(msg: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.success))
            .setMessage(msg)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                // Success is the only path that closes the sheet by itself, and only when the user
                // confirms the dialog.
                close()
            }
            .show()
    }
}
