package com.evnovio.belraro.gui.activities.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import app.permission.ui.LocalizedActivity
import app.common.core.ui.screens.main.MainViewModel
import com.evnovio.belraro.R
import com.evnovio.belraro.databinding.ActivityMainBinding

class MainActivity : LocalizedActivity() {
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this activity, so the same instance survives configuration changes.
        val viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The layout must contain a NavHostFragment with this id; the bottom menu then switches
        // destinations through its controller.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        binding.bottomMenu.setupWithNavController(navController)
    }

}
