package com.taltator.ibpct.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Factories for view models that outlive one page. get() makes a fresh view model the usual way;
 * getInstanceViewModel() hands every page the one instance of each class, so pages opened one
 * after another share what the first put there.
 */
public class CustomViewModelFactory {
    private static final Map<Class<?>, ViewModel> instances = new HashMap<>();

    private static final ViewModelProvider.Factory factory = new ViewModelProvider.NewInstanceFactory();

    private static final ViewModelProvider.Factory instanceFactory = new ViewModelProvider.Factory() {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            synchronized (instances) {
                ViewModel viewModel = instances.get(modelClass);
                if (viewModel == null) {
                    viewModel = factory.create(modelClass);
                    instances.put(modelClass, viewModel);
                }
                return (T) viewModel;
            }
        }
    };

    public static ViewModelProvider.Factory get() {
        return factory;
    }

    public static ViewModelProvider.Factory getInstanceViewModel() {
        return instanceFactory;
    }
}
