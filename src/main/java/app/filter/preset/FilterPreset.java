/*
 * Builds an image-filter graph whose node layout is chosen by an integer variant, and exposes a
 * few named parameters on it. Each constructor creates nodes, links them with join and setInput,
 * then registers them through setInitialNode, addNode and setTerminalNode; each terminal node is
 * also joined to this graph. Every layout contains a Splitter, Multiplier, Splitter chain whose
 * output meets its own source again in a Combiner. One such Combiner is kept as fuzzinessNode and
 * one ColorAdjust as colorChain. setValue, getValue and applyDefaults switch on the same variant
 * to send FUZINESS to that Combiner's amount and the other names to the ColorAdjust.
 */
package app.filter.preset;

import android.content.Context;

import app.holder.ColorAdjust;
import app.holder.CurveAdjust;
import app.holder.OverlayAdjust;
import app.holder.ToneAdjust;

import albetra.image_editor.filters.model.FilterType;

import java.util.ArrayList;

import mixing.Mixer;

import overlay.TextureOverlay;
import overlay.Vignette;

import selection.Selector;

import blending.Blend;

import combining.Combiner;
import combining.Multiplier;
import combining.Splitter;

import graph.Accumulator;
import graph.FilterGraph;

/**
 * Preset filter built as a graph of nodes; the variant selects both the node layout
 * and the default parameter values.
 */
public final class FilterPreset extends FilterGraph {
    /**
     * Picks both the layout built by the constructor and the branch taken later by setValue,
     * getValue and applyDefaults. The two constructors read it differently: the first builds only
     * case 1 or its own default, while the second builds cases 3 to 6 or a different default. So
     * variant 1 passed to the second constructor gets the second default layout, yet setValue
     * still follows the case 1 rules.
     */
    public final int variant;
    /**
     * Stored unchanged from the constructor argument and returned by getType for every variant.
     */
    public final FilterType filterType;
    /**
     * The ColorAdjust node that receives CONTRAST, BRIGHTNESS and SATURATION through setParameter
     * and reports them through getValue. In variant 4 it sits on only one of the two branches
     * leaving the Accumulator.
     */
    public final ColorAdjust colorChain;
    /**
     * The Combiner whose public amount field is the FUZINESS parameter; it is read and written
     * directly, not through setParameter.
     */
    public final Combiner fuzzinessNode;

    /**
     * Builds layouts that need no Context, so no texture or overlay nodes appear here. Java
     * requires each final field to be assigned exactly once on every path, so every case must set
     * filterType, colorChain and fuzzinessNode.
     */
    public FilterPreset(FilterType type, int variant) {
        this.variant = variant;
        switch (variant) {
            case 1:
                this.filterType = type;
                ArrayList<String> variant1Names = new ArrayList<>();
                variant1Names.add("FUZINESS");
                variant1Names.add("CONTRAST");
                variant1Names.add("BRIGHTNESS");
                variant1Names.add("SATURATION");
                // Assigns the inherited parameter-name list; variant 1 lists SATURATION, matching
                // the four names its setValue branch accepts.
                this.parameterNames = variant1Names;

                // In this layout the fuzziness block comes before the colour node: curve, tone,
                // fuzziness Combiner, ColorAdjust, Mixer.
                CurveAdjust curveAdjust = new CurveAdjust(2, -2.0f);
                ToneAdjust toneAdjust2 = new ToneAdjust(20.0f, 0.03f);
                Splitter splitter3 = new Splitter(0);
                Multiplier multiplier2 = new Multiplier(2.0f);
                Splitter splitter4 = new Splitter(1);
                Combiner combiner2 = new Combiner();
                // Starts at 9.0f, the same FUZINESS value applyDefaults writes for variant 1, so
                // the first render and a reset agree.
                combiner2.amount = 9.0f;
                this.fuzzinessNode = combiner2;
                ColorAdjust colorChain2 = new ColorAdjust(0);
                this.colorChain = colorChain2;
                colorChain2.scale = 1.5f;
                colorChain2.gain = 1.1f;
                colorChain2.offset = 0.0f;
                Mixer mixer = new Mixer(0);

                // toneAdjust2 fans out twice: straight into combiner2, and through splitter3,
                // multiplier2 and splitter4, which also ends in combiner2.
                curveAdjust.join(toneAdjust2);
                toneAdjust2.join(splitter3);
                toneAdjust2.join(combiner2);
                splitter3.join(multiplier2);
                multiplier2.join(splitter4);
                splitter4.join(combiner2);
                // The Combiner has two predecessors from the joins above; these calls put the
                // direct tone output at input 0 and the splitter4 output at input 1.
                combiner2.setInput(toneAdjust2, 0);
                combiner2.setInput(splitter4, 1);
                combiner2.join(colorChain2);
                colorChain2.join(mixer);
                mixer.join(this);

                // Registration follows wiring: one initial node first, each inner node once
                // through addNode, and the last node as terminal. Every node built in this case is
                // registered exactly once.
                setInitialNode(curveAdjust);
                addNode(toneAdjust2);
                addNode(splitter3);
                addNode(multiplier2);
                addNode(splitter4);
                addNode(combiner2);
                addNode(colorChain2);
                setTerminalNode(mixer);
                break;
            // Taken for every variant other than 1, including 0 and 2. Its names list three
            // entries, though setValue for variant 2 also forwards SATURATION.
            default:
                this.filterType = type;
                ArrayList<String> defaultNames = new ArrayList<>();
                defaultNames.add("FUZINESS");
                defaultNames.add("CONTRAST");
                defaultNames.add("BRIGHTNESS");
                this.parameterNames = defaultNames;

                // Here the colour node comes before the fuzziness block: ToneAdjust, then
                // ColorAdjust, whose output is the source the block splits and recombines.
                ToneAdjust toneAdjust = new ToneAdjust(7.0f, 0.03f);
                ColorAdjust colorChain = new ColorAdjust(0);
                this.colorChain = colorChain;
                colorChain.gain = 1.0f;
                colorChain.scale = 1.4f;
                colorChain.offset = 0.0f;
                Splitter splitter1 = new Splitter(0);
                Multiplier multiplier1 = new Multiplier(2.0f);
                Splitter splitter2 = new Splitter(1);
                Combiner combiner = new Combiner();
                combiner.amount = 9.0f;
                this.fuzzinessNode = combiner;
                Mixer presetOutput = new Mixer(0);

                // colorChain feeds both combiner directly and the splitter1, multiplier1,
                // splitter2 chain that ends in the same combiner.
                toneAdjust.join(colorChain);
                colorChain.join(splitter1);
                colorChain.join(combiner);
                splitter1.join(multiplier1);
                multiplier1.join(splitter2);
                splitter2.join(combiner);
                // Input 0 is the direct ColorAdjust output and input 1 the splitter2 output.
                combiner.setInput(colorChain, 0);
                combiner.setInput(splitter2, 1);
                combiner.join(presetOutput);
                presetOutput.join(this);

                // toneAdjust starts the graph and presetOutput ends it; the five nodes in between
                // are each added once.
                setInitialNode(toneAdjust);
                addNode(colorChain);
                addNode(splitter1);
                addNode(multiplier1);
                addNode(splitter2);
                addNode(combiner);
                setTerminalNode(presetOutput);
                break;
        }
    }

    /**
     * Needs a Context because TextureOverlay and OverlayAdjust are built from drawable resources.
     * It handles variants 3 to 6 and a default for any other value.
     */
    public FilterPreset(FilterType type, Context context, int variant) {
        this.variant = variant;
        switch (variant) {
            // Two fuzziness blocks in series: ColorAdjust, Mixer, Vignette, first block,
            // TextureOverlay, OverlayAdjust, second block.
            case 3:
                this.filterType = type;
                ArrayList<String> variant3Names = new ArrayList<>();
                variant3Names.add("FUZINESS");
                variant3Names.add("CONTRAST");
                variant3Names.add("BRIGHTNESS");
                this.parameterNames = variant3Names;

                // scale, gain and offset are not assigned here, unlike the other cases;
                // applyDefaults sets only CONTRAST and BRIGHTNESS for variant 3.
                ColorAdjust colorChain10 = new ColorAdjust(0);
                this.colorChain = colorChain10;
                Mixer mixer6 = new Mixer(1);
                Vignette vignette5 = new Vignette(130.0f, 0.04f, 1);
                Splitter splitter21 = new Splitter(0);
                Multiplier multiplier11 = new Multiplier(2.0f);
                Splitter splitter22 = new Splitter(1);
                Combiner combiner11 = new Combiner();
                combiner11.amount = 6.0f;
                // Only the first of the two Combiners is exposed, so FUZINESS changes combiner11
                // alone.
                this.fuzzinessNode = combiner11;
                // second arguments are drawable resource ids
                TextureOverlay textureOverlay3 = new TextureOverlay(context, 2131165608, 4);
                OverlayAdjust overlayAdjust2 = new OverlayAdjust(context, 2131165448);
                Splitter splitter23 = new Splitter(0);
                Multiplier multiplier12 = new Multiplier(2.0f);
                Splitter splitter24 = new Splitter(1);
                Combiner combiner12 = new Combiner();
                // combiner12 is not stored in a field, so its 12.0f amount cannot be changed
                // through setValue.
                combiner12.amount = 12.0f;

                // colorChain10 feeds mixer6, then vignette5, whose output fans out to combiner11
                // directly and through splitter21, multiplier11 and splitter22.
                colorChain10.join(mixer6);
                mixer6.join(vignette5);
                vignette5.join(splitter21);
                vignette5.join(combiner11);
                splitter21.join(multiplier11);
                multiplier11.join(splitter22);
                splitter22.join(combiner11);
                // vignette5 takes input 0 and splitter22 input 1 of the first Combiner.
                combiner11.setInput(vignette5, 0);
                combiner11.setInput(splitter22, 1);
                combiner11.join(textureOverlay3);
                textureOverlay3.join(overlayAdjust2);
                // The second block repeats the pattern, with overlayAdjust2 as the source: direct
                // into combiner12 and through splitter23, multiplier12 and splitter24.
                overlayAdjust2.join(splitter23);
                overlayAdjust2.join(combiner12);
                splitter23.join(multiplier12);
                multiplier12.join(splitter24);
                splitter24.join(combiner12);
                combiner12.setInput(overlayAdjust2, 0);
                combiner12.setInput(splitter24, 1);
                combiner12.join(this);

                // The second Combiner is the terminal node, so it is registered with
                // setTerminalNode and not with addNode.
                setInitialNode(colorChain10);
                addNode(mixer6);
                addNode(vignette5);
                addNode(splitter21);
                addNode(multiplier11);
                addNode(splitter22);
                addNode(combiner11);
                addNode(textureOverlay3);
                addNode(overlayAdjust2);
                addNode(splitter23);
                addNode(multiplier12);
                addNode(splitter24);
                setTerminalNode(combiner12);
                break;
            // Two branches from one Accumulator merge through two Selectors before a single
            // fuzziness block.
            case 4:
                this.filterType = type;
                ArrayList<String> variant4Names = new ArrayList<>();
                variant4Names.add("FUZINESS");
                variant4Names.add("CONTRAST");
                variant4Names.add("BRIGHTNESS");
                variant4Names.add("SATURATION");
                this.parameterNames = variant4Names;

                // The Accumulator is the initial node and joins two branches: colorChain5 and
                // mixer4.
                Accumulator accumulator = new Accumulator();
                ColorAdjust colorChain5 = new ColorAdjust(0);
                this.colorChain = colorChain5;
                colorChain5.gain = 1.0f;
                colorChain5.scale = 1.5f;
                colorChain5.offset = 0.05f;
                ToneAdjust toneAdjust4 = new ToneAdjust(8.0f, 0.03f);
                TextureOverlay textureOverlay2 = new TextureOverlay(context, 2131165840, 5);
                Mixer mixer4 = new Mixer(4);
                Blend blend = new Blend();
                Selector selector1 = new Selector(1);
                Selector selector2 = new Selector(3);
                Splitter splitter9 = new Splitter(0);
                Multiplier multiplier5 = new Multiplier(2.0f);
                Splitter splitter10 = new Splitter(1);
                Combiner combiner5 = new Combiner();
                combiner5.amount = 12.0f;
                this.fuzzinessNode = combiner5;

                // Branch A runs ColorAdjust, ToneAdjust, TextureOverlay and reaches selector2.
                // Branch B runs from mixer4 both directly and through blend into selector1.
                accumulator.join(colorChain5);
                accumulator.join(mixer4);
                colorChain5.join(toneAdjust4);
                toneAdjust4.join(textureOverlay2);
                textureOverlay2.join(selector2);
                mixer4.join(blend);
                mixer4.join(selector1);
                blend.join(selector1);
                // selector1 takes the plain mixer4 output at input 0 and the blended output at
                // input 1.
                selector1.setInput(mixer4, 0);
                selector1.setInput(blend, 1);
                selector1.join(selector2);
                // selector2 takes branch A at input 0 and selector1 at input 1, so colour settings
                // reach only input 0.
                selector2.setInput(textureOverlay2, 0);
                selector2.setInput(selector1, 1);
                // selector2's result feeds the fuzziness block, whose Combiner combiner5 is also
                // the terminal node.
                selector2.join(splitter9);
                selector2.join(combiner5);
                splitter9.join(multiplier5);
                multiplier5.join(splitter10);
                splitter10.join(combiner5);
                combiner5.setInput(selector2, 0);
                combiner5.setInput(splitter10, 1);
                combiner5.join(this);

                // Twelve nodes in all: the Accumulator first, ten added, and combiner5 last.
                setInitialNode(accumulator);
                addNode(colorChain5);
                addNode(toneAdjust4);
                addNode(textureOverlay2);
                addNode(mixer4);
                addNode(blend);
                addNode(selector1);
                addNode(selector2);
                addNode(splitter9);
                addNode(multiplier5);
                addNode(splitter10);
                setTerminalNode(combiner5);
                break;
            // A plain chain: curve, two tone stages, fuzziness block, ColorAdjust, then a
            // TextureOverlay as the last node.
            case 5:
                this.filterType = type;
                ArrayList<String> variant5Names = new ArrayList<>();
                variant5Names.add("FUZINESS");
                variant5Names.add("CONTRAST");
                variant5Names.add("BRIGHTNESS");
                this.parameterNames = variant5Names;

                CurveAdjust curveAdjust3 = new CurveAdjust(2, -2.2f);
                // Both tone nodes use the three-argument ToneAdjust constructor, unlike the
                // two-argument form in the other cases.
                ToneAdjust toneAdjust5 = new ToneAdjust(10.0f, 0.02f, 1);
                ToneAdjust toneAdjust6 = new ToneAdjust(1.0f, 0.0f, 3);
                Splitter splitter13 = new Splitter(0);
                Multiplier multiplier7 = new Multiplier(2.0f);
                Splitter splitter14 = new Splitter(1);
                Combiner combiner7 = new Combiner();
                combiner7.amount = 12.0f;
                this.fuzzinessNode = combiner7;
                ColorAdjust colorChain6 = new ColorAdjust(0);
                this.colorChain = colorChain6;
                colorChain6.gain = 1.0f;
                colorChain6.scale = 1.2f;
                colorChain6.offset = 0.02f;
                // Despite its name this node is a TextureOverlay, and it is the terminal node.
                TextureOverlay vignette2 = new TextureOverlay(context, 2131165239, 6);

                // toneAdjust6 is the source of the fuzziness block: direct into combiner7 and
                // through splitter13, multiplier7 and splitter14.
                curveAdjust3.join(toneAdjust5);
                toneAdjust5.join(toneAdjust6);
                toneAdjust6.join(splitter13);
                toneAdjust6.join(combiner7);
                splitter13.join(multiplier7);
                multiplier7.join(splitter14);
                splitter14.join(combiner7);
                combiner7.setInput(toneAdjust6, 0);
                combiner7.setInput(splitter14, 1);
                combiner7.join(colorChain6);
                colorChain6.join(vignette2);
                vignette2.join(this);

                setInitialNode(curveAdjust3);
                addNode(toneAdjust5);
                addNode(toneAdjust6);
                addNode(splitter13);
                addNode(multiplier7);
                addNode(splitter14);
                addNode(combiner7);
                addNode(colorChain6);
                setTerminalNode(vignette2);
                break;
            // Same chain as case 1, with a Mixer(3) and a TextureOverlay appended after the
            // ColorAdjust.
            case 6:
                this.filterType = type;
                ArrayList<String> variant6Names = new ArrayList<>();
                variant6Names.add("FUZINESS");
                variant6Names.add("CONTRAST");
                variant6Names.add("BRIGHTNESS");
                variant6Names.add("SATURATION");
                this.parameterNames = variant6Names;

                CurveAdjust curveAdjust8 = new CurveAdjust(2, -2.0f);
                ToneAdjust toneAdjust12 = new ToneAdjust(20.0f, 0.03f);
                Splitter splitter29 = new Splitter(0);
                Multiplier multiplier15 = new Multiplier(2.0f);
                Splitter splitter30 = new Splitter(1);
                // No amount is assigned to this Combiner here. applyDefaults for variant 6 takes
                // the default branch, which writes FUZINESS 9.0f.
                Combiner combiner15 = new Combiner();
                this.fuzzinessNode = combiner15;
                ColorAdjust colorChain13 = new ColorAdjust(0);
                this.colorChain = colorChain13;
                colorChain13.scale = 1.5f;
                colorChain13.gain = 1.1f;
                colorChain13.offset = 0.0f;
                Mixer mixer8 = new Mixer(3);
                TextureOverlay vignette7 = new TextureOverlay(context, 2131165856, 7);

                // toneAdjust12 feeds combiner15 directly and through splitter29, multiplier15 and
                // splitter30.
                curveAdjust8.join(toneAdjust12);
                toneAdjust12.join(splitter29);
                toneAdjust12.join(combiner15);
                splitter29.join(multiplier15);
                multiplier15.join(splitter30);
                splitter30.join(combiner15);
                combiner15.setInput(toneAdjust12, 0);
                combiner15.setInput(splitter30, 1);
                combiner15.join(colorChain13);
                colorChain13.join(mixer8);
                mixer8.join(vignette7);
                vignette7.join(this);

                // vignette7 ends the graph; mixer8 is an inner node here, not the terminal as in
                // case 1.
                setInitialNode(curveAdjust8);
                addNode(toneAdjust12);
                addNode(splitter29);
                addNode(multiplier15);
                addNode(splitter30);
                addNode(combiner15);
                addNode(colorChain13);
                addNode(mixer8);
                setTerminalNode(vignette7);
                break;
            // Taken for any variant outside 3 to 6, including 0, 1 and 2.
            default:
                this.filterType = type;
                ArrayList<String> defaultNames = new ArrayList<>();
                defaultNames.add("FUZINESS");
                defaultNames.add("CONTRAST");
                defaultNames.add("BRIGHTNESS");
                defaultNames.add("SATURATION");
                this.parameterNames = defaultNames;

                CurveAdjust curveAdjust5 = new CurveAdjust(2, -2.0f);
                ToneAdjust toneAdjust9 = new ToneAdjust(3.0f, 0.03f);
                Splitter splitter19 = new Splitter(0);
                // This layout alone uses a factor of 1.0f where every other Multiplier uses 2.0f.
                Multiplier multiplier10 = new Multiplier(1.0f);
                Splitter splitter20 = new Splitter(1);
                Combiner combiner10 = new Combiner();
                combiner10.amount = 9.0f;
                this.fuzzinessNode = combiner10;
                ColorAdjust colorChain9 = new ColorAdjust(0);
                this.colorChain = colorChain9;
                colorChain9.scale = 1.3f;
                colorChain9.gain = 1.0f;
                colorChain9.offset = -0.05f;
                TextureOverlay vignette4 = new TextureOverlay(context, 2131165775, 3);

                // toneAdjust9 fans out to combiner10 directly and through splitter19, multiplier10
                // and splitter20. The Combiner's output runs through colorChain9 to vignette4.
                curveAdjust5.join(toneAdjust9);
                toneAdjust9.join(splitter19);
                toneAdjust9.join(combiner10);
                splitter19.join(multiplier10);
                multiplier10.join(splitter20);
                splitter20.join(combiner10);
                combiner10.setInput(toneAdjust9, 0);
                combiner10.setInput(splitter20, 1);
                combiner10.join(colorChain9);
                colorChain9.join(vignette4);
                vignette4.join(this);

                // vignette4, the TextureOverlay, is the terminal node; the other seven nodes come
                // before it.
                setInitialNode(curveAdjust5);
                addNode(toneAdjust9);
                addNode(splitter19);
                addNode(multiplier10);
                addNode(splitter20);
                addNode(combiner10);
                addNode(colorChain9);
                setTerminalNode(vignette4);
                break;
        }
    }

    @Override
    public final FilterType getType() {
        // Every branch returns the same field, so the result never depends on variant.
        switch (variant) {
            case 0:
                return this.filterType;
            case 1:
                return this.filterType;
            case 2:
                return this.filterType;
            case 3:
                return this.filterType;
            case 4:
                return this.filterType;
            case 5:
                return this.filterType;
            default:
                return this.filterType;
        }
    }

    /**
     * Routes a named value to a node: FUZINESS writes fuzzinessNode.amount directly, and colour
     * names go to colorChain.setParameter. A name a variant does not accept is silently dropped. A
     * null name throws NullPointerException at the first equals call.
     */
    @Override
    public final void setValue(String name, float value) {
        switch (variant) {
            // Variant 0 accepts no SATURATION; setValue("SATURATION", v) returns without effect.
            case 0:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else if (name.equals("BRIGHTNESS")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            case 1:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else if (name.equals("BRIGHTNESS")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else if (name.equals("SATURATION")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            // Variant 2 forwards SATURATION even though the first constructor's default list names
            // only three parameters.
            case 2:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("SATURATION") || name.equals("CONTRAST") || name.equals("BRIGHTNESS")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            // Variant 3 forwards only CONTRAST and BRIGHTNESS, matching the three names its
            // constructor lists.
            case 3:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST") || name.equals("BRIGHTNESS")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            case 4:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            case 5:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
            // Covers variant 6 and any other value; all three colour names are forwarded.
            default:
                if (name.equals("FUZINESS")) {
                    this.fuzzinessNode.amount = value;
                    return;
                } else if (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) {
                    this.colorChain.setParameter(name, value);
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final float getValue(String name) {
        // Mirrors setValue branch for branch: FUZINESS reads the Combiner field, accepted colour
        // names ask colorChain, and any other name yields 0.0f.
        switch (variant) {
            case 0:
                if (name.equals("FUZINESS")) {
                    return this.fuzzinessNode.amount;
                } else if (name.equals("CONTRAST")) {
                    return this.colorChain.getValue(name);
                } else if (name.equals("BRIGHTNESS")) {
                    return this.colorChain.getValue(name);
                } else {
                    return 0.0f;
                }
            case 1:
                if (name.equals("FUZINESS")) {
                    return this.fuzzinessNode.amount;
                } else if (name.equals("CONTRAST")) {
                    return this.colorChain.getValue(name);
                } else if (name.equals("BRIGHTNESS")) {
                    return this.colorChain.getValue(name);
                } else if (name.equals("SATURATION")) {
                    return this.colorChain.getValue(name);
                } else {
                    return 0.0f;
                }
            case 2:
                // For example, getValue("SATURATION") in variant 2 goes to colorChain, while the
                // same call in variant 3 returns 0.0f.
                return name.equals("FUZINESS") ? this.fuzzinessNode.amount : (name.equals("SATURATION") || name.equals("CONTRAST") || name.equals("BRIGHTNESS")) ? this.colorChain.getValue(name) : 0.0f;
            case 3:
                return name.equals("FUZINESS") ? this.fuzzinessNode.amount : (name.equals("CONTRAST") || name.equals("BRIGHTNESS")) ? this.colorChain.getValue(name) : 0.0f;
            case 4:
                return name.equals("FUZINESS") ? this.fuzzinessNode.amount : (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) ? this.colorChain.getValue(name) : 0.0f;
            case 5:
                return name.equals("FUZINESS") ? this.fuzzinessNode.amount : (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) ? this.colorChain.getValue(name) : 0.0f;
            default:
                return name.equals("FUZINESS") ? this.fuzzinessNode.amount : (name.equals("CONTRAST") || name.equals("BRIGHTNESS") || name.equals("SATURATION")) ? this.colorChain.getValue(name) : 0.0f;
        }
    }

    @Override
    public final void applyDefaults() {
        // Every value goes through setValue, so routing and dropped names follow the same variant
        // rules. For example, in variant 3 CONTRAST 6.6f reaches colorChain.setParameter, while
        // FUZINESS 6.0f overwrites combiner11.amount.
        switch (variant) {
            case 0:
                // Variant 0 sets no SATURATION, consistent with setValue case 0, which would drop
                // it.
                setValue("FUZINESS", 9.0f);
                setValue("CONTRAST", 12.0f);
                setValue("BRIGHTNESS", 10.0f);
                return;
            case 1:
                setValue("FUZINESS", 9.0f);
                setValue("CONTRAST", 13.0f);
                setValue("BRIGHTNESS", 10.0f);
                setValue("SATURATION", 11.0f);
                return;
            case 2:
                setValue("FUZINESS", 9.0f);
                setValue("CONTRAST", 10.6f);
                setValue("BRIGHTNESS", 8.3f);
                setValue("SATURATION", 10.0f);
                return;
            case 3:
                // 6.0f equals the amount combiner11 was given in the case 3 constructor, so a
                // reset leaves that Combiner where it started.
                setValue("FUZINESS", 6.0f);
                setValue("CONTRAST", 6.6f);
                setValue("BRIGHTNESS", 10.0f);
                return;
            case 4:
                setValue("FUZINESS", 12.0f);
                setValue("CONTRAST", 13.3f);
                setValue("BRIGHTNESS", 11.6f);
                setValue("SATURATION", 10.0f);
                return;
            case 5:
                setValue("FUZINESS", 12.0f);
                setValue("CONTRAST", 9.3f);
                setValue("BRIGHTNESS", 10.6f);
                return;
            // Also reached by variant 6, whose Combiner got no amount in its constructor; this
            // branch sets it to 9.0f.
            default:
                setValue("FUZINESS", 9.0f);
                setValue("CONTRAST", 13.3f);
                setValue("BRIGHTNESS", 10.0f);
                setValue("SATURATION", 11.0f);
                return;
        }
    }
}
