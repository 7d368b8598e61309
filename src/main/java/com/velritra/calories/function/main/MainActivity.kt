/*
 * Main screen of the app, hosting three pages (goal, diary, report) behind a tab bar, a side
 * drawer of settings actions and a date picker. A tab selection goes to
 * FragmentNavigator.switchToPage and then refreshHeader, which adjusts the title, date label and
 * premium icon for the page now shown. A date picked in the dialog updates the label and is
 * broadcast over EventBus as a TimestampHolder. init fixes the order of setup: ad banner,
 * preferences, EventBus registration, drawer list, clearing old fragments, tabs, listeners, then
 * loadMenu. loadMenu fills the drawer and selects the starting tab.
 */
package com.velritra.calories.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sections.ListSection
import sections.SectionedAdapter
import config.FeatureGate
import app.ui2.BaseViewModelActivity
import app.ui2.OnItemActionListener
import app.ui2.PageFragment
import billing.BillingManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import com.velritra.calories.function.buy_subs.BuySubsActivity
import com.velritra.calories.function.privacy.PrivacyActivity
import app.options.AdPlacement
import app.options.DateTimeUtils
import app.options.FragmentNavigator
import app.options.OptionLabels
import app.options.createSelectorIntentSender
import app.options.delayedCompletable
import app.options.intOrDefault
import app.options.openSubscriptionSettings
import app.options.setGone
import app.options.setOnSafeClickListener
import app.options.setVisible
import app.options.shareStoreLink
import delegate.SettingsDelegate
import app.model.Counter
import app.model.TimestampHolder
import guard.hooks.ActivityHook
import app.language.picker.LanguageRegistry
import app.language.picker.SectionChoiceDialog
import locale.LocaleHelper
import app.chart.SettingsItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.report.DiaryFragment
import app.report.GoalFragment
import app.report.ReportFragment
import prefs.PreferenceHelper
import unit.EnergyUnitPicker
import app.foodlog.FoodViewModel
import java.util.Locale

class MainActivity : BaseViewModelActivity<FoodViewModel>(), FragmentNavigator.PageHost {
    /**
     * Maps view id to view for findCachedViewById. Only non-null lookups are stored, so an id
     * missing from the layout is searched again on every access.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Created on first use. That first use is normally the tab callback fired when loadMenu
     * selects tab 1.
     */
    private val mainNavigator by lazy { FragmentNavigator(this, true, 1) }
    /**
     * One picker instance is built once and reused. That is why the click handler must check
     * isAdded before showing it again.
     */
    private val datePicker by lazy {
        MaterialDatePicker.Builder.datePicker()
            .setTitleText("")
            .setCalendarConstraints(DateTimeUtils.createDateConstraints())
            .setTheme(R.style.ThemeDatePicker)
            .build()
    }
    /**
     * Backs the drawer list. setupRecycler attaches it to the adapter before loadMenu gives it
     * items, because init calls them in that order.
     */
    private val menuSection = ListSection<SettingsItem>()

    /**
     * List order fixes tab positions: 0 goal, 1 diary, 2 report. This matches the order of
     * rootPages, so a tab position picks the page of the same kind.
     */
    private val menuItems by lazy {
        listOf(
            R.string.goal to R.drawable.ic_menu_goal,
            R.string.diary to R.drawable.ic_menu_diary,
            R.string.report to R.drawable.ic_menu_report
        )
    }

    /**
     * Each getter goes through findCachedViewById on every access. The cast to a non-null type
     * throws if the id is not in the inflated layout.
     */
    private val tabLayout: TabLayout get() = findCachedViewById(R.id.tabLayout) as TabLayout
    private val tvDate: FontTextView get() = findCachedViewById(R.id.tvDate) as FontTextView
    private val tvTitle: FontTextView get() = findCachedViewById(R.id.tvTitle) as FontTextView
    private val ivMenu: AppCompatImageView get() = findCachedViewById(R.id.ivMenu) as AppCompatImageView
    private val buttonClose: AppCompatImageView get() = findCachedViewById(R.id.buttonClose) as AppCompatImageView
    private val ivPremium: AppCompatImageView get() = findCachedViewById(R.id.ivPremium) as AppCompatImageView
    private val drawerLayout: DrawerLayout get() = findCachedViewById(R.id.drawerLayout) as DrawerLayout
    private val rvMenuOption: RecyclerView get() = findCachedViewById(R.id.rvMenuOption) as RecyclerView
    /**
     * Nullable, so a layout without this id passes null to loadBanner instead of throwing.
     */
    private val adViewLayout: View? get() = findCachedViewById(R.id.adViewLayout)

    /**
     * Every read builds fresh fragment instances in tab order.
     */
    override val rootPages: ArrayList<PageFragment<*>>
        get() = arrayListOf<PageFragment<*>>(GoalFragment(), DiaryFragment(), ReportFragment())

    private fun setupListeners() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The page is switched before refreshHeader runs, so refreshHeader reads the new
                // currentPage.
                mainNavigator.switchToPage(tab?.position.intOrDefault())
                tab?.view?.isSelected = true
                refreshHeader()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.view?.isSelected = false
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        tvDate.setOnSafeClickListener {
            // Showing a dialog fragment that is already added to the manager throws. This check
            // ignores repeated taps while the picker is open.
            if (!datePicker.isAdded) {
                datePicker.show(supportFragmentManager, "datePicker")
            }
        }

        datePicker.addOnDismissListener {
            // Runs on every close, whether the date was confirmed or cancelled.
            setupFullscreen()
        }

        datePicker.addOnPositiveButtonClickListener { selectDateInMillis: Long ->
            tvDate.text = DateTimeUtils.formatDateLabel(this, selectDateInMillis)
            EventBus.getDefault().post(TimestampHolder(selectDateInMillis))
        }

        ivMenu.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }

        buttonClose.setOnClickListener {
            drawerLayout.close()
        }

        ivPremium.setOnClickListener {
            launchBuySubscription()
        }
    }

    private fun onMenuItemSelected(item: SettingsItem) {
        // Dispatches on titleRes, which the menu items set to a string resource. Unmatched items fall
        // through and only close the drawer.
        when (item.titleRes) {
            R.string.energy_unite -> EnergyUnitPicker.instance.show(supportFragmentManager)
            R.string.feedback -> sendFeedback()
            R.string.language -> showLanguageDialog()
            R.string.manage_subsription -> openSubscriptionSettings(this)
            R.string.privacy -> openPrivacy()
            R.string.rate_us -> shareStoreLink(this, "com.caloriescounter.tracker.healthy")
            R.string.share_with_friends -> shareApp()
        }
        drawerLayout.close()
    }

    /**
     * Needs to run after setupListeners. Selecting tab 1 then fires onTabSelected, which shows the
     * diary page and sets its header. tvDate starts at "today" until a date is picked.
     */
    private fun loadMenu() {
        viewModel.initFoodData()
        tabLayout.getTabAt(1)?.select()
        tvDate.text = getString(R.string.today)

        val settingsItems = OptionLabels.getSettingsItems()
        // getSettingsItems must return a mutable list for this add. The manage-subscription entry,
        // and so its branch in onMenuItemSelected, exists only when a purchase is recorded.
        if (BillingManager.getInstance().isPurchased()) {
            settingsItems.add(SettingsItem().apply {
                titleRes = R.string.manage_subsription
                iconRes = R.drawable.ic_buy_subs
            })
        }
        menuSection.setItems(settingsItems)
    }

    /**
     * The Disposable returned by subscribe is not kept, which this lint suppression covers.
     */
    @SuppressLint("CheckResult")
    private fun showLanguageDialog() {

        val languageNames = LanguageRegistry.allLanguages.map { getString(it.nameRes) }

        // The current locale's language code, for example "en", is mapped to its display name so
        // the dialog can preselect it.
        val code = LocaleHelper.getLocale(this).language
        val currentLang = with(LanguageRegistry) { getNameForSymbol(code) }

        SectionChoiceDialog(getString(R.string.language), languageNames, currentLang) { name ->
            applicationContext?.let {
                // The chosen display name is mapped back to its code to build the new Locale. The
                // activity is recreated 300 ms later so resources load in that language.
                LocaleHelper.setLocale(it, Locale(with(LanguageRegistry) { getSymbolForName(name) }))
                delayedCompletable(300L).subscribe {
                    recreate()
                }
            }

        }.show(supportFragmentManager)
    }

    override fun init() {
        // The adViewLayout container may be null; the placement key comes from AdPlacement.
        FeatureGate.loadBanner(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            AdPlacement.BANNER_HOME.key,
            adViewLayout
        )

        PreferenceHelper.getInstance().init()
        // Pairs with unregister in onDestroy.
        EventBus.getDefault().register(this)
        setupRecycler()
        // Removes every fragment the manager already holds, such as ones restored after recreate.
        // The commit is synchronous so the navigator starts from an empty container. The
        // state-loss variant allows the commit even after state has been saved.
        supportFragmentManager.beginTransaction().apply {
            supportFragmentManager.fragments.forEach { remove(it) }
        }.commitNowAllowingStateLoss()
        setupTabs()
        setupListeners()
        loadMenu()
        // Starts with the premium icon hidden; refreshHeader can only hide it further.
        setGone(ivPremium)
    }

    private fun setupRecycler() {
        val adapter = SectionedAdapter()
        // SettingsDelegate draws SettingsItem rows, and a tap on a row goes to onMenuItemSelected.
        adapter.addAdapter(SettingsDelegate(OnItemActionListener<SettingsItem> { data, _ ->
            onMenuItemSelected(data)
        }))
        adapter.addSection(menuSection)
        rvMenuOption.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvMenuOption.adapter = adapter
    }

    private fun setupTabs() {
        // Clears tabs first so a repeated call does not duplicate them. The selection listener is
        // added afterwards in setupListeners, so building the tabs fires no page switch.
        tabLayout.removeAllTabs()
        for ((titleRes, iconRes) in menuItems) {
            val tab = tabLayout.newTab()
            // The custom view is set before text and icon so they are applied to the tab_main
            // layout.
            tab.setCustomView(R.layout.tab_main)
            tab.setText(getString(titleRes))
            tab.setIcon(ContextCompat.getDrawable(this, iconRes))
            tab.view.setOnClickListener {
                if (!tab.isSelected) {
                    runAction {
                    }
                }
            }
            tabLayout.addTab(tab)
        }
    }

    private fun runAction(action: () -> Unit) {
        action()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the whole process exits with status 0.
        Runtime.getRuntime().exit(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun shareApp() {
        val appName = getString(R.string.app_name)
        // Plain-text share of the app name and store link. createSelectorIntentSender supplies the
        // chooser's callback.
        Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, appName)
            putExtra(
                Intent.EXTRA_TEXT,
                "Hey, check out app $appName at: https://play.google.com/store/apps/details?id=com.caloriescounter.tracker.healthy"
            )
        }.let {
            startActivity(
                Intent.createChooser(
                    it,
                    appName,
                    createSelectorIntentSender(this)
                )
            )
        }
    }

    private fun openPrivacy() {
        PrivacyActivity.launchPrivacyPolicySite(this)
    }

    // Cached view lookup; the activity hook runs before every lookup.
    fun findCachedViewById(id: Int): View? {
        ActivityHook.onFindView(this)
        // A cache hit returns at once. On a miss findViewById runs, and a non-null result is
        // stored, so the second call for the same id skips the search.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun getContainerId(): Int = R.id.flContainer

    /**
     * The flag decides whether purchase status is consulted. With true the icon is hidden only
     * when a purchase exists; with false it is hidden regardless.
     */
    private fun updatePremiumIcon(isVisible: Boolean) {
        if (isVisible) {
            if (BillingManager.getInstance().isPurchased()) {
                setGone(ivPremium)
            }
        } else {
            setGone(ivPremium)
        }
    }

    fun launchBuySubscription() {
        // Opens the purchase screen. On RESULT_OK the activity is recreated after 300 ms so views
        // that depend on purchase state are rebuilt. The delay's Disposable goes into the view
        // model's collection.
        launchForResult(Intent(this, BuySubsActivity::class.java)) {
            if (it.resultCode == RESULT_OK) {
                viewModel.disposables.add(delayedCompletable(300L).subscribe {
                    recreate()
                })
            }
        }
    }

    private fun refreshHeader() {
        val currentFragment = mainNavigator.currentPage
        // Diary shows the date label and hides the title. Report and goal show a title with their
        // page name and hide the date. Any other page leaves the header as it was.
        when (currentFragment) {
            is DiaryFragment -> {
                setGone(tvTitle)
                setVisible(tvDate)
                updatePremiumIcon(true)
            }

            is ReportFragment -> {
                setVisible(tvTitle)
                tvTitle.text = getString(R.string.report)
                setGone(tvDate)
                updatePremiumIcon(false)
            }

            is GoalFragment -> {
                setVisible(tvTitle)
                tvTitle.text = getString(R.string.goal)
                setGone(tvDate)
                updatePremiumIcon(true)
            }

            else -> {}
        }
    }

    override fun getViewModelClass(): Class<FoodViewModel> = FoodViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun getNavigatorFragmentManager(): FragmentManager = supportFragmentManager

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeUnit(event: Counter) {
    }

    private fun sendFeedback() {
        val subject = getString(R.string.feedback_title)
        val emailBody = buildDeviceInfo(this)

        // Used as the selector, the mailto data limits the chooser to apps that handle email. The
        // outer intent keeps the recipient, subject and body extras.
        val emailSelectIntent = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:") }

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, emailBody)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            selector = emailSelectIntent
        }

        // The chooser title is the app name, and createSelectorIntentSender supplies its callback.
        startActivity(
            Intent.createChooser(
                emailIntent,
                getString(R.string.app_name),
                createSelectorIntentSender(this)
            )
        )
    }

    private fun buildDeviceInfo(context: Context): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val sdkVersion = Build.VERSION.SDK_INT
        // Appends a separator and labelled device lines to the mail body. For example, SDK_INT 34
        // yields the sdk label followed by ": 34".
        return "\n\n----------------------------------------\n" +
                "${context.getString(R.string.manufacturer)}: $manufacturer\n" +
                "${context.getString(R.string.model)}: $model\n" +
                "${context.getString(R.string.sdk)}: $sdkVersion\n" +
                "${context.getString(R.string.app_version)}: 0.0.8.8"
    }
}
