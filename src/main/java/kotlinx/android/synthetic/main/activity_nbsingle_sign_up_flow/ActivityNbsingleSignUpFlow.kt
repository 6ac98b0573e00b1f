/*
 * The views of layout activity_nbsingle_sign_up_flow as properties of the activity that shows it, named
 * by their ids, in the package that the removed Kotlin Android Extensions plugin generated them in.
 */
package kotlinx.android.synthetic.main.activity_nbsingle_sign_up_flow

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.google.android.material.textfield.TextInputLayout
import com.hbb20.CountryCodePicker
import com.selrezo.zallanex.R

/**
 * Each getter looks the view up again on every access. requireViewById throws, rather than
 * returning null, when the id isn't in the activity's current layout. Keep the view in a local
 * where it is used many times.
 */
val Activity.cl_signup_main: ConstraintLayout get() = ActivityCompat.requireViewById(this, R.id.cl_signup_main)
val Activity.iv_signup_close: ImageView get() = ActivityCompat.requireViewById(this, R.id.iv_signup_close)
val Activity.iv_signup_pic: ImageView get() = ActivityCompat.requireViewById(this, R.id.iv_signup_pic)
val Activity.tv_signup_heading: TextView get() = ActivityCompat.requireViewById(this, R.id.tv_signup_heading)
val Activity.tv_signup_subheading: TextView get() = ActivityCompat.requireViewById(this, R.id.tv_signup_subheading)
val Activity.ccp_signup: CountryCodePicker get() = ActivityCompat.requireViewById(this, R.id.ccp_signup)
val Activity.et_signup_phone: EditText get() = ActivityCompat.requireViewById(this, R.id.et_signup_phone)
val Activity.tv_signup_errEmptyPhone: TextView get() = ActivityCompat.requireViewById(this, R.id.tv_signup_errEmptyPhone)
val Activity.til_signup_pwd: TextInputLayout get() = ActivityCompat.requireViewById(this, R.id.til_signup_pwd)
val Activity.et_signup_pwd: EditText get() = ActivityCompat.requireViewById(this, R.id.et_signup_pwd)
val Activity.tv_forgot_pwd: TextView get() = ActivityCompat.requireViewById(this, R.id.tv_forgot_pwd)
val Activity.btn_signup: Button get() = ActivityCompat.requireViewById(this, R.id.btn_signup)
