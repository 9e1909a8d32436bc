/*
 * Lets the user restyle the crossword grid while watching a non-interactive preview grid, then
 * saves the choices on leaving. A horizontal theme list, a spinner, a grid of preset swatches and
 * a background list of asset images plus a colour item and a photo item all feed the preview. Cell
 * colour edits go to gridFakeDrawOptions, a separate ColorOptions the preview draws with.
 * Background choices are written straight to the injected colorOptions. pickerMode ties the
 * spinner, swatches and colour dialog together: currentPickerColor reads and applyColorByMode
 * writes the same slot. Back and home both run saveAndExit, which commits the preview options,
 * copies the switch states into prefs and reloads colorOptions.
 */
package com.belmelor.android.crossword.theme

import adapters.ColorAdapter
import adapters.ThemeAdapter
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Game
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.core.WordData
import com.belmelor.android.crossword.view.GridWordView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.elvevex.games.crosswords.spanish.R
import ads.BitmapUtils
import ads.ColorOptions
import ads.ConnectivityUtils
import ads.PreferenceSettings
import ads.ThemeUtils
import ads.setVisible
import analytics.AnalyticsWrapper
import app.billing.RemoteConfig
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.io.IOException
import javax.inject.Inject
import kotlin.math.min
import app.ui.BaseActivity
import app.layout.bind.SelectColorsBinding
import listeners.ColorListItemClickListener

/**
 * Colour dialog results arrive in onColorSelected, swatch taps arrive in onListOfColorsItemClick,
 * and spinner changes arrive in onItemSelected.
 */
class SelectColorsActivity : BaseActivity(), ColorPickerDialogListener, ColorListItemClickListener,
    AdapterView.OnItemSelectedListener {

    private var themeAdapter: ThemeAdapter? = null
    private var colorAdapter: ColorAdapter? = null
    private var dialog: AlertDialog? = null
    private lateinit var binding: SelectColorsBinding

    /**
     * Starts as an empty disposable so onDestroy can dispose it even when no photo was ever
     * picked.
     */
    private var loadSubscription: Disposable = Disposables.empty()

    private class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv)
    }

    /**
     * Rows 0 until images.size show asset images, row images.size opens the colour picker and row
     * images.size + 1 opens the photo picker; the click listener in setupBackgroundList relies on
     * the same layout.
     */
    private class BackgroundAdapter(
        val images: List<Uri>,
        private val requestManager: RequestManager,
        private val listener: View.OnClickListener
    ) : RecyclerView.Adapter<ImageViewHolder>() {

        /**
         * -1 matches no row, so no item is highlighted until a caller picks one.
         */
        private var selectedPosition = -1

        /**
         * Only stores the index; callers follow it with notifyDataSetChanged so rows that are
         * already bound recompute their selected state.
         */
        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
        }

        // the asset images are followed by a color picker item and a photo picker item
        override fun getItemCount(): Int {
            return images.size + 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bg, parent, false)
            // Every row forwards to the one shared listener, which works out the row's position
            // from the view itself.
            view.setOnClickListener { v -> listener.onClick(v) }
            return ImageViewHolder(
                view
            )
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Cancels any load still pending for a recycled holder, so an earlier image cannot
            // land in the reused view.
            requestManager.clear(holder.imageView)
            holder.imageView.background = null
            when (position) {
                images.size -> {
                    requestManager.load(R.drawable.bg_color_picker).into(holder.imageView)
                }
                images.size + 1 -> {
                    requestManager.load(R.drawable.bg_image_picker).into(holder.imageView)
                }
                else -> {
                    requestManager
                        .asBitmap()
                        .load("file:///android_asset/${images[position]}")
                        .into(holder.imageView)
                }
            }
            // Set on every bind because holders are reused; otherwise a recycled row could keep a
            // stale highlight.
            holder.itemView.isSelected = position == selectedPosition
        }

    }

    /**
     * The injected fields are filled by injectSelectColorsActivity in onCreate and must not be
     * read before that call.
     */
    @Inject
    lateinit var colorOptions: ColorOptions
    @Inject
    lateinit var remoteConfigManager: RemoteConfig
    @Inject
    lateinit var prefs: PreferenceSettings
    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    /**
     * Built in onCreate from the injected config and prefs; only saveAndExit calls commit on it.
     */
    private lateinit var gridFakeDrawOptions: ColorOptions

    /**
     * Spinner index of the colour being edited: 0 background, 1 normal cell, 2 active cell, 3
     * border, 4 text, 5 fill; any other value throws.
     */
    private var pickerMode: Int = 0
    private var isTablet = false

    /**
     * Registered as a property initializer because activity result launchers have to be registered
     * before the activity reaches the started state.
     */
    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> onPhotoPicked(this, uri) }
    /**
     * Set by showColorPicker and read by onColorSelected to decide whether a dialog result is the
     * canvas background or the current cell slot.
     */
    private var pickingCanvasBack = true

    companion object {
        /**
         * Resource ids, resolved to colour ints into presetColorValues in onCreate; their order is
         * the swatch order.
         */
        private val presetColors = arrayListOf(
            R.color.white,
            R.color.draw_cell_normal_day,
            R.color.draw_cell_active_day,
            R.color.draw_cell_solved_day,
            R.color.draw_cell_high_day,
            R.color.cell_text_light,
            R.color.draw_cell_normal_gray_t,
            R.color.draw_cell_normal_red,
            R.color.draw_cell_normal_red200,
            R.color.draw_cell_normal_red900,
            R.color.draw_cell_normal_pink,
            R.color.draw_cell_normal_pink900,
            R.color.draw_cell_normal_pinkA700,
            R.color.draw_cell_normal_purple,
            R.color.draw_cell_normal_purple900,
            R.color.draw_cell_normal_purpleA700,
            R.color.draw_cell_normal_indigo,
            R.color.draw_cell_normal_indigo900,
            R.color.draw_cell_normal_indigoA700,
            R.color.draw_cell_normal_blue900,
            R.color.draw_cell_normal_blueA700,
            R.color.draw_cell_normal_cyan,
            R.color.draw_cell_normal_cyanA700,
            R.color.draw_cell_normal_cyan900,
            R.color.draw_cell_normal_green,
            R.color.draw_cell_normal_greenA700,
            R.color.draw_cell_normal_lime,
            R.color.draw_cell_normal_limeA700,
            R.color.draw_cell_normal_lime900,
            R.color.draw_cell_normal_yellowA700,
            R.color.draw_cell_normal_yellow900,
            R.color.draw_cell_normal_orange,
            R.color.draw_cell_normal_orange600,
            R.color.draw_cell_normal_orange900,
            R.color.draw_cell_normal_brown,
            R.color.draw_cell_normal_brown200,
            R.color.draw_cell_normal_brown300,
            R.color.draw_cell_normal_gray100,
            R.color.draw_cell_normal_gray
        )
    }

    /**
     * Index i holds the resolved colour of presetColors[i], so a swatch position indexes straight
     * into this list.
     */
    private val presetColorValues = mutableListOf<Int>()

    /**
     * Builds a tiny hard-coded level with two across and two down words for the preview; some
     * words get a savedValue so the preview shows entered letters as well as empty cells.
     */
    private fun createPreviewLevel(): Level {
        val levelData = LevelData()
        levelData.name = ""
        levelData.file = ""
        val wd1 = WordData.fromWord(Word(1, 0, Word.ACROSS, "abc", ""))
        wd1.id = 1
        wd1.savedValue = "abc"
        val wd3 = WordData.fromWord(Word(0, 2, Word.ACROSS, "bcdef", ""))
        wd3.id = 3
        levelData.across = arrayOf(wd1, wd3)
        val wd2 = WordData.fromWord(Word(1, 0, Word.DOWN, "abcde", ""))
        wd2.id = 1
        wd2.savedValue = "abce "
        wd2.meta = "11  "
        val wd4 = WordData.fromWord(Word(3, 0, Word.DOWN, "cbdc", ""))
        wd4.id = 2
        levelData.down = arrayOf(wd2, wd4)
        return Level.buildLevel(levelData, "")
    }

    /**
     * The toolbar takes the theme's colorPrimary; the status bar gets a version darkened by 0.7,
     * except in edge-to-edge mode.
     */
    private fun applyWindowColors() {
        val color = ConnectivityUtils.getThemeColor(this, R.attr.colorPrimary)
        binding.toolbar.setBackgroundColor(color)
        if (!ConnectivityUtils.isEdgeToEdge()) {
            window?.statusBarColor = ConnectivityUtils.darken(color, 0.7f)
        }
    }

    /**
     * Does nothing when the theme is already active. Switches are unchecked and the preview
     * options are cleared directly as well, because a switch that is already off fires no change
     * listener.
     */
    private fun applyTheme(theme: Int) {
        if (themeMode != theme) {
            themeMode = theme
            ThemeUtils.apply(this, themeMode)
            binding.customPaneSwitch.isChecked = false
            gridFakeDrawOptions.setCustomEnabled(false)
            binding.cellFillSwitch.isChecked = false
            gridFakeDrawOptions.setFillEnabled(false)
            gridFakeDrawOptions.setOnColorChangeListener(this)
            binding.paneCustom.setVisible(false)

            binding.grid.refreshCells()
            binding.grid.invalidate()
            // Re-reads colorPrimary after ThemeUtils.apply, so the toolbar follows the new theme.
            applyWindowColors()
        }
    }

    /**
     * Reads the slot chosen by pickerMode; for example mode 3 returns the border colour. Mirrors
     * applyColorByMode.
     */
    private fun currentPickerColor(): Int {
        return when (pickerMode) {
            0 -> gridFakeDrawOptions.backgroundColor
            1 -> gridFakeDrawOptions.normalCellColor
            2 -> gridFakeDrawOptions.activeCellColor
            3 -> gridFakeDrawOptions.borderColor
            4 -> gridFakeDrawOptions.textColor
            5 -> gridFakeDrawOptions.fillColor
            else -> throw RuntimeException("unknown picker mode")
        }
    }

    /**
     * Order matters: the preview grid and the swatch adapter both read gridFakeDrawOptions, so
     * onCreate has to create it before calling this method.
     */
    private fun setupViews() {
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_select_background)

        setupThemeList()
        setupPreviewGrid(binding.grid)
        setupBackgroundList()


        // Each switch is set from prefs before its listener is attached, so the initial state does
        // not fire a change.
        binding.cellFillSwitch.isChecked = prefs.isOptRoundedC
        binding.cellFillSwitch.setOnCheckedChangeListener { _, on ->
            gridFakeDrawOptions.setFillEnabled(on)
            binding.grid.invalidate()
        }
        binding.cellBorderSwitch.isChecked = prefs.isOptBlackC
        binding.cellBorderSwitch.setOnCheckedChangeListener { _, on ->
            gridFakeDrawOptions.setBorderEnabled(on)
            binding.grid.invalidate()
        }
        binding.cellTextSwitch.isChecked = prefs.isLargeFont
        // Unlike the other switches, this one writes to prefs at once rather than waiting for
        // saveAndExit.
        binding.cellTextSwitch.setOnCheckedChangeListener { _, on ->
            prefs.isLargeFont = on
            binding.grid.refreshCells()
            binding.grid.invalidate()
        }

        val dropDownAdapter =
            ArrayAdapter.createFromResource(
                this,
                R.array.spinner_cell_colors, android.R.layout.simple_spinner_item
            )

        dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinner.adapter = dropDownAdapter
        binding.spinner.onItemSelectedListener = this
        // The spinner reports the selection through onItemSelected, which then syncs the swatch
        // highlight for the initial mode.
        binding.spinner.setSelection(pickerMode)

        val metrics = ConnectivityUtils.getDisplayMetrics(this)
        val ratio = if (isTablet) 15.5 else 10.5
        val colorSpan =
            if (ConnectivityUtils.isWideScreen(this)) 4 else 3
        // For a 1080×1920 phone: 1080 / 10.5 = 102.86, truncated to a swatch size of 102 px. With
        // 3 rows the list height is 306 px, because a horizontal GridLayoutManager uses its span
        // count as the number of rows.
        val size = (min(metrics.widthPixels, metrics.heightPixels) / ratio).toInt()
        colorAdapter = ColorAdapter(
            this,
            presetColorValues,
            size
        ).also {
            // Highlights the swatch that matches the colour of the initial slot.
            it.setSelectedColor(currentPickerColor())
        }
        binding.colorList.layoutManager = GridLayoutManager(this, colorSpan, RecyclerView.HORIZONTAL, false)
        binding.colorList.layoutParams.height = size * colorSpan
        binding.colorList.adapter = colorAdapter

        // The custom pane starts visible only when the saved custom-theme flag is on.
        binding.customPaneSwitch.isChecked = prefs.isCustomTheme
        binding.paneCustom.setVisible(prefs.isCustomTheme)
        binding.customPaneSwitch.setOnCheckedChangeListener { _, on ->
            binding.paneCustom.setVisible(on)
            gridFakeDrawOptions.setCustomEnabled(on)
            binding.grid.refreshDrawing()
            binding.grid.invalidate()
        }

        applyWindowBackground()
    }

    /**
     * Keeps asset-root names that end in .jpg and are exactly 10 characters long: "paper1.jpg"
     * passes, "paper10.jpg" (11 characters) is dropped. Order follows assets.list. On IOException
     * the names collected so far are returned.
     */
    private fun loadAssetImages(): List<Uri> {
        val list = mutableListOf<Uri>()
        try {
            val imageList = assets.list("")
            if (!imageList.isNullOrEmpty()) {
                for (name in imageList) {
                    if (name.endsWith(".jpg") && name.length == 10) {
                        Timber.d(name)
                        val fileUri = Uri.parse(name)
                        list.add(fileUri)
                    }
                }
            }
        } catch (e: IOException) {
            Timber.e(e, "loading images from assets")
        }
        return list
    }

    /**
     * Injection has to come before ColorOptions is built from remoteConfigManager and prefs, and
     * both it and presetColorValues must exist before setupViews.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as App).appComponent.injectSelectColorsActivity(this)
        binding = SelectColorsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isTablet = ConnectivityUtils.isTablet(this)
        gridFakeDrawOptions = ColorOptions(applicationContext, remoteConfigManager, prefs)
        for (color in presetColors) {
            presetColorValues.add(ContextCompat.getColor(this, color))
        }
        setupViews()
        // Routes system back through saveAndExit, so leaving by back also saves.
        this.onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                saveAndExit()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dialog_select_bg, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending photo load from delivering into a destroyed activity.
        loadSubscription.dispose()
    }

    /**
     * A slot holding a custom colour that is not in the preset list clears the highlight, so no
     * swatch is shown as selected.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        pickerMode = pos
        val color = currentPickerColor()
        if (presetColorValues.contains(color)) {
            colorAdapter?.setSelectedColor(color)
        } else {
            colorAdapter?.setSelectedColor(null)
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    /**
     * -1 means the view no longer has an adapter position. Any position at or past the preset
     * count opens the custom picker for the current slot.
     */
    override fun onListOfColorsItemClick(v: View) {
        val pos = binding.colorList.getChildAdapterPosition(v)

        if (pos == -1) {
            return
        }

        if (pos >= presetColorValues.size) {
            showColorPicker(false)
            return
        }

        applyColorByMode(presetColorValues[pos])

        colorAdapter?.setSelectedColor(presetColorValues[pos])
        binding.grid.refreshDrawing()
        binding.grid.invalidate()
    }

    /**
     * Reset falls through to super; home saves, finishes and consumes the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_reset) {
            resetColors()
        } else if (item.itemId == android.R.id.home) {
            saveAndExit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sizes the preview as a square; for example 1080 px × 0.6 gives 648 px on a phone, and the
     * factor is 0.4 on a tablet.
     */
    override fun onStart() {
        super.onStart()
        val metrics = ConnectivityUtils.getDisplayMetrics(this)
        val ratio: Double = if (isTablet) 0.4 else 0.6
        val size = (min(metrics.widthPixels, metrics.heightPixels) * ratio).toInt()
        binding.grid.layoutParams?.width = size
        binding.grid.layoutParams?.height = size
    }

    override fun onStop() {
        super.onStop()
        dialog?.dismiss()
        dialog = null
    }

    /**
     * The preview is disabled and not focusable, so it takes no input. A Game is built over the
     * preview level and selectNext is called before the grid receives both.
     */
    private fun setupPreviewGrid(grid: GridWordView) {
        grid.setDrawOptions(gridFakeDrawOptions)
        grid.isFocusableInTouchMode = false
        grid.isEnabled = false
        val level = createPreviewLevel()
        val game = Game(level, prefs, null, null)
        game.selectNext(false)

        grid.setLevel(level, game)
        grid.resetGrid()
    }

    /**
     * The list position is used directly as the theme id. The window background is reapplied
     * afterwards because it reads a theme attribute.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun onThemeItemClick(v: View) {
        val pos = binding.themeList.getChildAdapterPosition(v)
        if (pos != -1) {
            applyTheme(pos)
            themeAdapter?.setSelectedTheme(pos)
            applyWindowBackground()
        }
    }

    /**
     * Background mode opens a presets dialog starting at the canvas colour, with no alpha slider.
     * Cell mode opens a custom dialog with alpha, starting at the slot's colour. The result comes
     * back through onColorSelected.
     */
    private fun showColorPicker(canvasBack: Boolean) {
        pickingCanvasBack = canvasBack
        val currentColor: Int
        val builder = ColorPickerDialog.newBuilder()
        if (canvasBack) {
            currentColor = colorOptions.getCanvasBackColor(this)
            builder.setDialogType(ColorPickerDialog.TYPE_PRESETS).setAllowPresets(true).setPresets(colorOptions.getPresetColors(this))
                .setPresetsButtonText(R.string.dialog_color_preset).setCustomButtonText(R.string.dialog_color_custom)
        } else {
            currentColor = currentPickerColor()
            builder.setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false)
        }
        builder.setShowAlphaSlider(!canvasBack)
            .setColor(currentColor)
            .setShowColorShades(false)
            .setSelectedButtonText(R.string.dialog_color_select)
            .setDialogTitle(R.string.dialog_color_title)
            .show(this)
    }

    private fun setupThemeList() {
        val metrics = ConnectivityUtils.getDisplayMetrics(this)
        // For a 1080 px short side: 1080 / 6 = 180, and items are 90% of that, 162 px.
        val itemSize = min(metrics.widthPixels, metrics.heightPixels) / 6
        themeAdapter = ThemeAdapter(this, (itemSize * 0.9).toInt()).also {
            it.setSelectedTheme(themeMode)
        }
        binding.themeList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.themeList.adapter = themeAdapter
    }

    private fun setupBackgroundList() {
        val clickListener = View.OnClickListener { v ->
            val pos = binding.bgRecycler.layoutManager?.getPosition(v) ?: -1
            val optionsCount = backgroundAdapter!!.images.size

            if (pos in 0 until optionsCount) {
                val optionCode = pos + 1
                // Position pos maps to paper(pos+1).jpg, so position 0 is paper1.jpg. This only picks
                // the shown image when the asset images are listed as paper1, paper2 and so on, in
                // that order.
                val img = "file:///android_asset/paper${optionCode}.jpg"
                binding.grid.setImagePath(img)
                colorOptions.setImagePath(img)
                backgroundAdapter?.setSelectedPosition(pos)
                backgroundAdapter?.notifyDataSetChanged()
            } else if (pos == optionsCount) {//color picker
                showColorPicker(true)
            } else if (pos == optionsCount + 1){//image picker
                photoPickerLauncher.launch(PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly).build())
            }
        }

        binding.bgRecycler.layoutManager =
            GridLayoutManager(this, if (isTablet) 4 else 3)
        binding.bgRecycler.setHasFixedSize(true)
        val imageList = loadAssetImages()
        val requestManager = Glide.with(this)

        backgroundAdapter = BackgroundAdapter(imageList, requestManager, clickListener)
        binding.bgRecycler.adapter = backgroundAdapter

        // Restores the highlight from the saved path: for example ".../paper3.jpg" parses to 3 and
        // selects row 2. An empty path selects the colour item and paints the canvas colour. Any
        // other path selects the photo item.
        val currentImg: String = colorOptions.getImagePath() ?: ""

        if (currentImg.startsWith("file:///android_asset/paper")) {
            // A non-numeric suffix gives null, leaving no row highlighted and the preview image
            // unset.
            val imgCode = currentImg.replace("file:///android_asset/paper", "").replace(".jpg", "").toIntOrNull()

            if (imgCode != null) {
                binding.grid.setImagePath(currentImg)
                backgroundAdapter?.setSelectedPosition(imgCode - 1)
            }
        } else if (currentImg.isEmpty()){
            backgroundAdapter?.setSelectedPosition(imageList.size)
            val canvasBack = colorOptions.getCanvasBackColor(this)
            binding.grid.setColorCanvasBack(canvasBack)
            binding.grid.invalidate()
        } else {
            binding.grid.setImagePath(currentImg)
            backgroundAdapter?.setSelectedPosition(imageList.size + 1)
        }
    }

    /**
     * The URI is null when the user closes the picker without choosing, and then nothing changes.
     */
    private fun onPhotoPicked(activity: SelectColorsActivity, uri: Uri?){
        Timber.d("Photo Picker URIs count %s", uri)
        if (uri != null) {
            activity.loadImageFromUri(uri)
        }
    }

    // copies the picked image, rotated by its EXIF orientation, and returns the copy's path
    private fun resolveImagePath(activity: SelectColorsActivity, fileUri: Uri, app: Context): String{
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = activity.contentResolver.query(fileUri, projection, null, null, null)!!
        // use closes the cursor also when the read throws.
        val realPath = cursor.use {
            it.moveToFirst()
            it.getString(it.getColumnIndex(projection[0]))
        }

        val rotation = BitmapUtils.readExifRotation(app, fileUri, realPath)
        val srcBitmap = BitmapUtils.loadBitmapFromUri(app, fileUri, rotation)
        return BitmapUtils.saveRotatedBitmap(app, srcBitmap, rotation)
    }

    /**
     * Replaces loadSubscription so onDestroy disposes the latest load. Errors are only logged, and
     * the background stays as it was.
     */
    private fun loadImageFromUri(fileUri: Uri) {
        Timber.d("fileUri %s", fileUri.toString())
        val app = applicationContext
        loadSubscription = Single.fromCallable { resolveImagePath(this, fileUri, app) }
            .subscribe(
                { imagePath -> applyImagePath(imagePath) },
                { error ->
                    Timber.e(error)
                }
            )
    }

    /**
     * Updates both the preview and the app-wide options, then highlights the photo item
     * (images.size + 1).
     */
    private fun applyImagePath(imagePath: String?) {
        if (imagePath != null) {
            binding.grid.setImagePath(imagePath)
            colorOptions.setImagePath(imagePath)

            if (backgroundAdapter != null) {
                val imageOptionsCount: Int = backgroundAdapter!!.images.size
                backgroundAdapter!!.setSelectedPosition(imageOptionsCount + 1)
            }
            backgroundAdapter?.notifyDataSetChanged()
        }
    }

    private fun applyWindowBackground() {
        val bg = ConnectivityUtils.getThemeColor(this, R.attr.window_bg)
        binding.mainLayout.setBackgroundColor(bg)
    }

    override fun onDialogDismissed(dialogId: Int) {
    }

    /**
     * Returns to the saved theme and default switch states, with the border switch on and the
     * others off, then clears the app-wide colour options. itemCount - 2 equals images.size, the
     * colour item, which matches the empty image path after the clear.
     */
    private fun resetColors() {
        themeMode = prefs.theme
        ThemeUtils.apply(this, themeMode)
        applyWindowColors()
        colorAdapter?.setSelectedColor(currentPickerColor())
        gridFakeDrawOptions.setCustomEnabled(false)
        binding.customPaneSwitch.isChecked = false
        prefs.isLargeFont = false
        gridFakeDrawOptions.setFillEnabled(false)
        binding.cellFillSwitch.isChecked = false
        binding.cellBorderSwitch.isChecked = true
        binding.cellTextSwitch.isChecked = false
        gridFakeDrawOptions.setOnColorChangeListener(this)
        colorOptions.reset()
        colorOptions.clear()
        binding.grid.refreshCells()
        binding.grid.invalidate()

        colorAdapter?.setSelectedColor(currentPickerColor())
        if (backgroundAdapter != null) {
            val selectedPos = backgroundAdapter!!.itemCount - 2
            backgroundAdapter!!.setSelectedPosition(selectedPos)
            backgroundAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Only this method commits the preview options and stores the switch states; leaving the
     * screen any other way keeps only the changes written directly to prefs or colorOptions.
     */
    private fun saveAndExit() {
        if (prefs.theme != themeMode) {
            prefs.theme = themeMode
        }

        gridFakeDrawOptions.commit()
        prefs.isOptRoundedC = gridFakeDrawOptions.isRounded
        prefs.isOptBlackC = gridFakeDrawOptions.isBlack
        prefs.isCustomTheme = gridFakeDrawOptions.isCustomEnabled
        // The app-wide options the grids draw with read the saved colours again.
        colorOptions.load(this)
        finish()
    }

    /**
     * Writes the slot chosen by pickerMode; the mapping must stay in step with currentPickerColor.
     */
    private fun applyColorByMode(color: Int) {
        Timber.d("setColorByMode " + Integer.toHexString(color))
        when (pickerMode) {
            0 -> gridFakeDrawOptions.setBackgroundColor(color)
            1 -> gridFakeDrawOptions.setNormalCellColor(color)
            2 -> gridFakeDrawOptions.setActiveCellColor(color)
            3 -> gridFakeDrawOptions.setBorderColor(color)
            4 -> gridFakeDrawOptions.setTextColor(color)
            5 -> gridFakeDrawOptions.setFillColor(color)
            else -> throw RuntimeException("unknown picker mode")
        }
    }

    /**
     * A canvas colour resets colorOptions before storing the colour and then highlights the colour
     * item. A cell colour goes to the current slot and is highlighted among the swatches.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        if (pickingCanvasBack) {
            binding.grid.setColorCanvasBack(color)

            colorOptions.reset()
            colorOptions.setCanvasBackColor(color)

            if (backgroundAdapter != null) {
                backgroundAdapter!!.setSelectedPosition(backgroundAdapter!!.images.size)
            }
            backgroundAdapter?.notifyDataSetChanged()
        } else {
            applyColorByMode(color)
            colorAdapter?.setSelectedColor(color)
        }
        binding.grid.refreshDrawing()
        binding.grid.invalidate()
    }

    /**
     * Read by the click listener only at click time, after setupBackgroundList has assigned it.
     */
    private var backgroundAdapter: BackgroundAdapter? = null
}
