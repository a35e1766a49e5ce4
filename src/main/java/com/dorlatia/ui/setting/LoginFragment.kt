/*
 * Runs the login screen: it fills the phone, password and remember checkbox from values held in
 * PreferencesUtil, then wires the three buttons. The login button passes the current field values
 * and a success callback that calls goToHome to login. The other two buttons navigate to the
 * forgot-password screen and to the first registration step.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.utils.PreferencesUtil
import kotlinx.android.synthetic.main.fragment_login.view.*

class LoginFragment : BaseFragment() {
    override fun getToolBar(): Toolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    // initTmp and setListener both dereference view!!, so they rely on onCreateView having already
    // inflated the layout.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initTmp()
        setListener()
    }

    private fun initTmp() {
        view!!.cbRemember.isChecked = PreferencesUtil.instance.isRememberTmp()
        view!!.etPhone.setText(PreferencesUtil.instance.getTmpPhone())
        view!!.etPassword.setText(PreferencesUtil.instance.getTmpPwd())
    }

    private fun setListener() {
        view!!.btnLogin.setOnClickListener {
            login(
                    phone = view!!.etPhone.text.toString(),
                    password = view!!.etPassword.text.toString(),
                    isRemember = view!!.cbRemember.isChecked,
                    success = {
                        goToHome()
                    }
            )
        }
        view!!.btnForgotPassword.setOnClickListener {
            findNavController().navigate(R.id.action_nav_login_to_nav_forgot_password)
        }
        view!!.btnRegister.setOnClickListener {
            findNavController().navigate(R.id.action_nav_login_to_nav_register_step1)
        }
    }

    // Navigation only happens when PreferencesUtil reports a logged-in state. A success callback
    // that arrives without that flag leaves the user on the login screen.
    fun goToHome() {
        if (PreferencesUtil.instance.isLogin) {
            findNavController().navigate(R.id.action_nav_login_to_nav_home)
        }
    }
}
