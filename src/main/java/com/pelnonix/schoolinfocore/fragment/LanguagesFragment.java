package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.LanguageSelectionEndedEvent;
import com.pelnonix.schoolinfocore.event.LanguageSelectionStartedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.PreferencesManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the app's language and lets the user pick another from the supported languages in a
 * filtered selector dialog. The chosen code is stored and the activity recreated, so its context
 * is wrapped in the new language (SiaContextWrapper).
 */
@EFragment(R.layout.fragment_languages)
public class LanguagesFragment extends ContentFragmentBase {
    @ViewById(R.id.languagesCurrent)
    protected TextView currentLanguage;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected FilteredItemSelectorDialogFactory selectorDialogFactory;

    private AlertDialog languageDialog;

    @AfterViews
    protected void afterViewsLanguagesFragment() {
        String code = preferencesManager.getSelectedLanguageGTranCode();
        for (LanguageModel language : LanguageModel.getSupportedLanguages()) {
            if (language.getCode().equalsIgnoreCase(code) || language.getIso3Code().equalsIgnoreCase(code)) {
                currentLanguage.setText(language.getName());
            }
        }
    }

    @Click(R.id.languagesChooseButton)
    protected void onChooseLanguageClick() {
        languageDialog = selectorDialogFactory.getBuilder(LanguageModel.getSupportedLanguages(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list the dialog shows, so the item is taken
                // from that list.
                languageDialog.dismiss();
                selectLanguage((LanguageModel) parent.getItemAtPosition(position));
            }
        }).setTitle(R.string.choose_language).show();
    }

    /**
     * Back is ignored between the two events (MainActivity). Recreating the activity wraps its new
     * context in the stored language.
     */
    protected void selectLanguage(LanguageModel language) {
        Bus.post(new LanguageSelectionStartedEvent());
        preferencesManager.setSelectedLanguageGTranCode(language.getCode());
        Bus.post(new LanguageSelectionEndedEvent());
        getActivity().recreate();
    }
}
