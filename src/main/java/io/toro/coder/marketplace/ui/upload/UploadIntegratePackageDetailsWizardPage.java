/*
 * Collects the marketplace details for one Integrate package in a wizard page and turns them into
 * a MarketItem. Each form field is mirrored into an observable value. The constructor seeds id,
 * name and description from the package name. The text widgets built by createPage push every edit
 * into those observables, and a side effect reruns validate whenever an observable it read
 * changes. validate sets or clears a single error message, checking fields in a fixed order.
 * makeMarketItem reads the observables when it is called, so it reflects the seeded values even if
 * createPage never ran.
 */
package io.toro.coder.marketplace.ui.upload;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.ui.util.ValidationUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.marketplace.core.market.MarketItem;

import java.net.URI;
import java.util.Collections;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionExtensions;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.Pure;

public class UploadIntegratePackageDetailsWizardPage extends AbstractCoderWizardPage {
    /**
     * Required and non-null; it fills the page strings passed to the superclass and seeds the id,
     * name and description fields.
     */
    @Accessors
    private final String packageName;
    /**
     * Whole-string pattern for the Marketplace Id. It takes dot-separated segments that each start
     * with a letter and may hold single hyphens between letter or digit runs; the first segment
     * needs at least two characters. For example 'com.acme.my-pkg' and 'orders.v2' match, while
     * 'a.b' (one-letter first segment), 'com..x' and 'com.2x' do not.
     */
    private final Pattern pattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]+(-[a-zA-Z0-9]+)*(\\.[a-zA-Z][a-zA-Z0-9]*(-[a-zA-Z0-9]+)*)*");
    /**
     * Observable mirrors of the text fields, read by validate and makeMarketItem; all start empty
     * except version, whose 1.0.0-SNAPSHOT default is also what the version text box is filled
     * with.
     */
    private final IObservableValue<String> id = new WritableValue<>("", String.class);
    private final IObservableValue<String> extensionName = new WritableValue<>("", String.class);
    private final IObservableValue<String> version = new WritableValue<>("1.0.0-SNAPSHOT", String.class);
    private final IObservableValue<String> description = new WritableValue<>("", String.class);
    /**
     * The three URL values stay empty until the user types, and validate treats empty as absent.
     */
    private final IObservableValue<String> iconUrl = new WritableValue<>("", String.class);
    private final IObservableValue<String> documentationUrl = new WritableValue<>("", String.class);
    private final IObservableValue<String> javadocUrl = new WritableValue<>("", String.class);
    /**
     * Rebuilt from the tags text on each edit; being a set, duplicate lines collapse into one
     * entry.
     */
    private final IObservableSet<String> tags = new WritableSet();

    public UploadIntegratePackageDetailsWizardPage(final String packageName) {
        // Builds the three strings handed to the superclass: for package 'orders' the first is
        // 'orders details' and the second is "Integrate package 'orders' " with a trailing space;
        // the third is fixed text.
        super(new Functions.Function0<String>() {
            @Override
            public String apply() {
                StringConcatenation _builder = new StringConcatenation();
                _builder.append(packageName);
                _builder.append(" details");
                return _builder.toString();
            }
        }.apply(), new Functions.Function0<String>() {
            @Override
            public String apply() {
                StringConcatenation _builder = new StringConcatenation();
                _builder.append("Integrate package \'");
                _builder.append(packageName);
                _builder.append("\' ");
                return _builder.toString();
            }
        }.apply(), "Configure details of the Integrate package to upload");
        String _requireNonNull = Objects.<String>requireNonNull(packageName, "null packageName");
        this.packageName = _requireNonNull;
        // Seeded here too, so a page that is never shown still describes its package on Finish.
        this.id.setValue(packageName);
        this.extensionName.setValue(packageName);
        this.description.setValue(packageName);
        // Marked complete from the start; nothing in this class sets it back to incomplete.
        this.setPageComplete(true);
    }

    /**
     * Lays out label and field pairs in a two-column grid in the order shown, with the tags box
     * last inside a nested composite that grabs the leftover space.
     */
    protected Composite createPage(final Composite parent) {
        final Procedures.Procedure1<Composite> _function = (Composite it) -> {
            Controls.fillGridLayout(it, 2);
            Controls.grabBoth(Controls.fillGridData(it));
            Controls.newLabel(it, "Marketplace Id*:");
            final Procedures.Procedure1<Text> _function_1 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                // Filling the box and copying its text straight into the observable keeps id in
                // step before the first edit; the modify listener then tracks every later change.
                it_1.setText(packageName);
                this.id.setValue(it_1.getText());
                final Procedures.Procedure2<ModifyEvent, Text> _function_2 = (ModifyEvent e, Text source) -> {
                    this.id.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_2);
            };
            Controls.newText(it, SWT.BORDER, _function_1);
            Controls.newLabel(it, "Extension Name*:");
            final Procedures.Procedure1<Text> _function_2 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                it_1.setText(packageName);
                this.extensionName.setValue(it_1.getText());
                final Procedures.Procedure2<ModifyEvent, Text> _function_3 = (ModifyEvent e, Text source) -> {
                    this.extensionName.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_3);
            };
            Controls.newText(it, SWT.BORDER, _function_2);
            Controls.newLabel(it, "Version*:");
            final Procedures.Procedure1<Text> _function_3 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                // Version is filled from its observable rather than the package name, so it shows
                // the default; setText runs before the listener is attached, so this does not
                // write back.
                it_1.setText(this.version.getValue());
                final Procedures.Procedure2<ModifyEvent, Text> _function_4 = (ModifyEvent e, Text source) -> {
                    this.version.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_4);
            };
            Controls.newText(it, SWT.BORDER, _function_3);
            Controls.newLabel(it, "Description*:");
            final Procedures.Procedure1<Text> _function_4 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                it_1.setText(packageName);
                this.description.setValue(it_1.getText());
                final Procedures.Procedure2<ModifyEvent, Text> _function_5 = (ModifyEvent e, Text source) -> {
                    this.description.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_5);
            };
            Controls.newText(it, SWT.BORDER, _function_4);
            Controls.newLabel(it, "Icon URL:");
            final Procedures.Procedure1<Text> _function_5 = (Text it_1) -> {
                // URL boxes start blank and only update their observable on edits.
                Controls.hGrab(Controls.fillHGridData(it_1));
                final Procedures.Procedure2<ModifyEvent, Text> _function_6 = (ModifyEvent e, Text source) -> {
                    this.iconUrl.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_6);
            };
            Controls.newText(it, SWT.BORDER, _function_5);
            Controls.newLabel(it, "Documentation URL:");
            final Procedures.Procedure1<Text> _function_6 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                final Procedures.Procedure2<ModifyEvent, Text> _function_7 = (ModifyEvent e, Text source) -> {
                    this.documentationUrl.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_7);
            };
            Controls.newText(it, SWT.BORDER, _function_6);
            Controls.newLabel(it, "Javadoc URL:");
            final Procedures.Procedure1<Text> _function_7 = (Text it_1) -> {
                Controls.hGrab(Controls.fillHGridData(it_1));
                final Procedures.Procedure2<ModifyEvent, Text> _function_8 = (ModifyEvent e, Text source) -> {
                    this.javadocUrl.setValue(it_1.getText());
                };
                Controls.onModify(it_1, _function_8);
            };
            Controls.newText(it, SWT.BORDER, _function_7);
            final Procedures.Procedure1<Label> _function_8 = (Label it_1) -> {
                // Top-aligned so the label sits beside the first line of the multi-line tags box,
                // with a tooltip explaining the one-tag-per-line format.
                Controls.vTop(Controls.defaultGridData(it_1));
                it_1.setToolTipText("One tag per line");
            };
            Controls.newLabel(it, "Marketplace Tags:", _function_8);
            final Procedures.Procedure1<Composite> _function_9 = (Composite it_1) -> {
                Controls.grabBoth(Controls.fillGridData(it_1));
                Controls.fillGridLayout(it_1);
                final Procedures.Procedure1<Text> _function_10 = (Text it_2) -> {
                    Controls.grabBoth(Controls.fillGridData(it_2));
                    final Procedures.Procedure2<ModifyEvent, Text> _function_11 = (ModifyEvent e, Text source) -> {
                        this.tags.clear();
                        // Trims the whole text, then splits on each newline together with the
                        // whitespace around it: '  net \n  http \n' becomes {'net', 'http'}. Blank
                        // lines between tags are dropped too, because \s* also swallows further
                        // newlines, so 'a\n\nb' gives {'a', 'b'}.
                        CollectionExtensions.<String>addAll(this.tags, it_2.getText().trim().split("\\s*\n\\s*"));
                    };
                    Controls.onModify(it_2, _function_11);
                };
                Controls.newText(it_1, (SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL), _function_10);
            };
            Controls.newComposite(it, _function_9);
            final Runnable _function_10 = () -> {
                this.validate();
            };
            // ISideEffect.create runs validate once right away and again whenever an observable
            // read during its last run changes. Because validate stops at the first failure, it
            // depends only on the fields it reached; an edit to a later field is picked up once
            // the earlier ones pass and it is read again.
            ISideEffect.create(_function_10);
        };
        return Controls.newComposite(parent, _function);
    }

    /**
     * Snapshots the current observable values into a MarketItem; tags are copied into an
     * ImmutableSet, so later edits do not change the built item. Each URL goes through URI.create,
     * which throws IllegalArgumentException on text it cannot parse, while an empty field gives an
     * empty URI. Compatible products, category and type are fixed to 'integrate', 'connectors' and
     * INTEGRATE_PACKAGE.
     */
    public MarketItem makeMarketItem() {
        return MarketItem.builder().id(this.id.getValue()).name(this.extensionName.getValue()).version(this.version.getValue()).description(this.description.getValue()).iconUrl(URI.create(this.iconUrl.getValue())).documentUrl(URI.create(this.documentationUrl.getValue())).javaDocUrl(URI.create(this.javadocUrl.getValue())).tags(ImmutableSet.<String>copyOf(this.tags)).compatibleProducts(Collections.<String>unmodifiableSet(CollectionLiterals.<String>newHashSet("integrate"))).categoryType("connectors").type(MarketItem.Type.INTEGRATE_PACKAGE).build();
    }

    /**
     * Checks fields in a fixed order and shows only the first problem: blank id, id not matching
     * the pattern, blank name, version or description, then each non-empty URL that ValidationUtil
     * rejects. Passing every check clears the message with null. For example, id '1abc' stops at
     * the pattern check even if the name is blank too.
     */
    private void validate() {
        boolean _isBlank = StringUtils.isBlank(this.id.getValue());
        if (_isBlank) {
            this.updateErrorMessage("Marketplace Id cannot be blank");
        } else {
            boolean _matches = this.pattern.matcher(this.id.getValue()).matches();
            boolean _not = (!_matches);
            if (_not) {
                this.updateErrorMessage("Invalid Marketplace Id. Should be something like \'com.company.myPackage\'");
            } else {
                boolean _isBlank_1 = StringUtils.isBlank(this.extensionName.getValue());
                if (_isBlank_1) {
                    this.updateErrorMessage("Extension Name cannot be blank");
                } else {
                    boolean _isBlank_2 = StringUtils.isBlank(this.version.getValue());
                    if (_isBlank_2) {
                        this.updateErrorMessage("Version cannot be blank");
                    } else {
                        boolean _isBlank_3 = StringUtils.isBlank(this.description.getValue());
                        if (_isBlank_3) {
                            this.updateErrorMessage("Description cannot be blank");
                        } else {
                            boolean _and = false;
                            // URL checks use isEmpty, not isBlank, so an empty URL is skipped
                            // while a URL of only spaces still goes to ValidationUtil.
                            boolean _isEmpty = this.iconUrl.getValue().isEmpty();
                            boolean _not_1 = (!_isEmpty);
                            if (!_not_1) {
                                _and = false;
                            } else {
                                boolean _isValidURI = ValidationUtil.isValidURI(this.iconUrl.getValue());
                                boolean _not_2 = (!_isValidURI);
                                _and = _not_2;
                            }
                            if (_and) {
                                this.updateErrorMessage("Icon URL is not a valid URI");
                            } else {
                                boolean _and_1 = false;
                                boolean _isEmpty_1 = this.documentationUrl.getValue().isEmpty();
                                boolean _not_3 = (!_isEmpty_1);
                                if (!_not_3) {
                                    _and_1 = false;
                                } else {
                                    boolean _isValidURI_1 = ValidationUtil.isValidURI(this.documentationUrl.getValue());
                                    boolean _not_4 = (!_isValidURI_1);
                                    _and_1 = _not_4;
                                }
                                if (_and_1) {
                                    this.updateErrorMessage("Documentation URL is not a valid URI");
                                } else {
                                    boolean _and_2 = false;
                                    boolean _isEmpty_2 = this.javadocUrl.getValue().isEmpty();
                                    boolean _not_5 = (!_isEmpty_2);
                                    if (!_not_5) {
                                        _and_2 = false;
                                    } else {
                                        boolean _isValidURI_2 = ValidationUtil.isValidURI(this.javadocUrl.getValue());
                                        boolean _not_6 = (!_isValidURI_2);
                                        _and_2 = _not_6;
                                    }
                                    if (_and_2) {
                                        this.updateErrorMessage("JavaDoc URL is not a valid URI");
                                    } else {
                                        this.updateErrorMessage(null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Pure
    public String getPackageName() {
        return this.packageName;
    }
}
