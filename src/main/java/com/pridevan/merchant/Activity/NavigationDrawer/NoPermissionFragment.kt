package com.pridevan.merchant.Activity.NavigationDrawer

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pridevan.merchant.R

/**
 * Start screen for a user with no readable section: only tells them they have no permission.
 */
class NoPermissionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_permission, container, false)
    }
}
