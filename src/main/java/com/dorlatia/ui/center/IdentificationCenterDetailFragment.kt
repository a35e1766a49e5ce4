/*
 * Detail screen for one identification center. It inflates its layout, then in onViewCreated fills
 * the toolbar title from the menu entry and the text fields and image from the center entry, both
 * taken from the navigation arguments. Two buttons hand the center's address to showMap and its
 * phone number to dialPhoneNumber when tapped.
 */
package com.dorlatia.ui.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.navArgs
import com.dorlatia.BaseFragment
import com.dorlatia.R
import com.dorlatia.utils.dialPhoneNumber
import com.dorlatia.utils.showMap
import com.bumptech.glide.Glide

class IdentificationCenterDetailFragment :BaseFragment() {

    /**
     * Built lazily from the fragment's arguments Bundle on first access, so a missing or null
     * argument throws at that point, which here is inside onViewCreated.
     */
    private val args: IdentificationCenterDetailFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_identification_center_detail, container, false)
    }
    override fun getToolBar(): Toolbar? {
        // Throws when the fragment has no view yet or no longer has one, because the non-null
        // assertion fails on null.
        return view!!.findViewById(R.id.toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvToolbarTitle = view.findViewById<TextView>(R.id.tvToolbarTitle)
        tvToolbarTitle.text = args.menuData.title

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = args.centerData.title

        val tvSubTitle = view.findViewById<TextView>(R.id.tvSubTitle)
        tvSubTitle.text = args.centerData.sub_title

        val tvServiceTime = view.findViewById<TextView>(R.id.tvServiceTime)
        tvServiceTime.text = args.centerData.service_time

        val ivImage = view.findViewById<ImageView>(R.id.ivImage)
        // Glide loads the image in the background and sets it on ivImage when the load finishes.
        Glide.with(mContext).load(args.centerData.image).into(ivImage)

        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        tvContent.text = args.centerData.content

        val btnMap = view.findViewById<Button>(R.id.btnMap)
        btnMap.setOnClickListener {
            showMap(this.args.centerData.address, mContext)
        }

        val btnTel = view.findViewById<Button>(R.id.btnTel)
        btnTel.setOnClickListener {
            dialPhoneNumber(this.args.centerData.tel, mContext)
        }

    }
}
