/*
 * show rebuilds the panel from scratch on every call. It clears the container and reads the editor
 * through bridge.target and its FilterEngine. It then adds a label and slider for each parameter
 * of the engine's filter and, for the two sketch filter types, a flip checkbox. Each control
 * stores its setting and calls bridge.onFilterChanged, so the filter runs again.
 */
package albetra.image_editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import albetra.core.R;
import albetra.image_editor.filters.model.FilterType;
import albetra.image_editor.nativelib.FiltersNative;
import albetra.image_editor.widget.image_editor.ImageEditor;

import bridges.EditorBridge;
import engine.FilterEngine;
import gpu.GpuFilter;

/**
 * Sliders (0-20) for the parameterNames of the editor's GPU filter, or the flip switch of the
 * sketch filters; each change runs the filter again.
 */
public class FilterSettings extends FrameLayout {
    public static final class Binding {
        public final LinearLayout container;

        Binding(LinearLayout container) {
            this.container = container;
        }
    }

    public final Binding binding;

    public FilterSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        binding = new Binding(container);
    }

    public void show(EditorBridge bridge) {
        LinearLayout container = binding.container;
        container.removeAllViews();
        // A null bridge leaves the panel empty, because the old controls were already removed.
        if (bridge == null) {
            return;
        }
        ImageEditor editor = bridge.target;
        FilterEngine engine = editor.filterProcessor;
        GpuFilter filter = engine.filter;
        if (filter != null) {
            for (String name : filter.parameterNames) {
                TextView label = new TextView(getContext());
                label.setText(name);
                container.addView(label);
                SeekBar slider = new SeekBar(getContext());
                // Progress is counted in tenths of a value: max 200 is 20.0, and a value of 1.5 is
                // set as 15.
                slider.setMax(200);
                slider.setProgress(Math.round(filter.getValue(name) * 10));
                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only the user's drags change the filter; progress changes made in code
                        // are ignored.
                        if (fromUser) {
                            // Progress 37 sets the value to 3.7.
                            filter.setValue(name, progress / 10f);
                            bridge.onFilterChanged();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                container.addView(slider);
            }
        }
        if (editor.filterType == FilterType.PENCIL_SKETCH || editor.filterType == FilterType.COLOR_SKETCH) {
            CheckBox flip = new CheckBox(getContext());
            flip.setText(R.string.editor_flip);
            // setChecked comes before the listener is attached, so restoring the state does not
            // rerun the filter.
            flip.setChecked(engine.sketchFlip);
            flip.setOnCheckedChangeListener((button, checked) -> {
                // There are two copies of the flag: the engine's field restores this checkbox the
                // next time show runs, and the static one in FiltersNative is what sketch reads.
                engine.sketchFlip = checked;
                FiltersNative.setSketchFlip(checked);
                bridge.onFilterChanged();
            });
            container.addView(flip);
        }
    }
}
