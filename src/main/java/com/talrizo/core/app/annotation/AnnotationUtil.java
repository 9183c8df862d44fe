/*
 * Wires a host object to its view tree by reflection. Fields and methods carrying the binding
 * annotations are collected from the object's class and its superclasses. Resource ids come from
 * the annotation's int value or, when that is -1, from a name resolved through
 * Resources.getIdentifier. The bind methods assign found views to fields, set click and long-click
 * listeners that call annotated methods, create and attach Controller fields inside container
 * views, and create BindObj fields; the unbind methods clear those listeners and fields or destroy
 * the controllers. Every lookup goes through findViewById on the root it is given, so the view
 * tree must exist before binding, and no state is kept between calls.
 */
package com.talrizo.core.app.annotation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.util.UiUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Keep
public class AnnotationUtil {

    @Keep
    public static void bindView(PageHost pageHost) {
        // Uses the host's own view as the root, so call it only after that view exists; a null
        // view makes the overload return without doing anything.
        bindView(pageHost, pageHost.getView());
    }

    @Keep
    public static void bindView(final Object target, final View root) {

        if (target == null || root == null) return;

        // Fields arrive subclass first, then superclass, with static and final fields left out.
        List<Field> fields = getFields(target, BindView.class);
        for(Field field : fields) {
            // A failure for one field, such as a view that is not assignable to the field's type,
            // is dropped without a log and the loop moves on.
            try {
                BindView bindView = field.getAnnotation(BindView.class);

                // Uses value() unless it is -1, then falls back to a non-empty name(); with both
                // at their defaults the id stays -1 and the field is skipped.
                int id = getBindViewId(root.getContext(), bindView);
                if(isIdAvailable(id)) {
                    View view = root.findViewById(id);
                    // A missing view leaves the field's current value untouched rather than
                    // nulling it.
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(target, view);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Keep
    public static void bindClick(PageHost pageHost) {
        bindClick(pageHost, pageHost.getView());
    }

    @Keep
    public static void bindClick(final Object target, final View view) {

        if (target == null || view == null) return;

        // A method carrying both annotations is listed twice, so its listeners are set twice and
        // the second set replaces the first.
        List<Method> methods = getMethods(target, BindClick.class, BindLongClick.class);
        for(final Method method : methods) {
            try {
                BindClick bindClick = method.getAnnotation(BindClick.class);
                if(bindClick != null) {
                    int[] ids = getBindClickIds(view.getContext(), bindClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            if(isIdAvailable(id)) {
                                View subView = view.findViewById(id);
                                if (subView != null) {
                                    // The listener holds target and method, so the target stays
                                    // reachable while the view keeps the listener; unbindClick
                                    // removes it.
                                    subView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                method.setAccessible(true);
                                                // The method is called with exactly one argument,
                                                // the clicked View, so it must take a single
                                                // parameter that accepts a View; otherwise invoke
                                                // throws and the click is silently ignored.
                                                method.invoke(target, v);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                BindLongClick bindLongClick = method.getAnnotation(BindLongClick.class);
                if (bindLongClick != null) {
                    int[] ids = getBindLongClickIds(view.getContext(), bindLongClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            if (isIdAvailable(id)) {
                                View subView = view.findViewById(id);
                                if (subView != null) {
                                    subView.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            try {
                                                method.setAccessible(true);
                                                method.invoke(target, v);
                                            } catch (Exception e) {
                                            }
                                            // The long press is reported as consumed even when
                                            // invoke failed, so no click follows it.
                                            return true;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // An error while wiring one method is logged, and the remaining methods are still
                // processed.
                UiUtil.logError("bindClick", e);
            }
        }

    }

    @Keep
    public static void unbindClick(final Object target, final View view) {

        if (target == null || view == null) return;

        List<Method> methods = getMethods(target, BindClick.class, BindLongClick.class);
        for(final Method method : methods) {
            try {
                method.setAccessible(true);

                BindClick bindClick = method.getAnnotation(BindClick.class);
                if(bindClick != null) {
                    int[] ids = getBindClickIds(view.getContext(), bindClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            if(isIdAvailable(id)) {
                                View subView = view.findViewById(id);
                                if (subView != null) {
                                    // Only the listener is cleared; ids resolve the same way as in
                                    // bindClick, so pass the same root that was bound.
                                    subView.setOnClickListener(null);
                                }
                            }
                        }
                    }
                }

                BindLongClick bindLongClick = method.getAnnotation(BindLongClick.class);
                if (bindLongClick != null) {
                    int[] ids = getBindLongClickIds(view.getContext(), bindLongClick);
                    if (ids.length > 0) {
                        for (int id : ids) {
                            if (isIdAvailable(id)) {
                                View subView = view.findViewById(id);
                                if (subView != null) {
                                    subView.setOnLongClickListener(null);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                UiUtil.logError("unbindClick", e);
            }
        }

    }

    @Keep
    public static final List<Controller> bindController(PageHost pageHost) {
        // Controllers receive the host's page arguments along with its view.
        return bindController(pageHost, pageHost.getView(), pageHost.getPageArguments());
    }

    @Keep
    public static final List<Controller> bindController(final Object target, final View view, final Bundle args) {

        // Collects every Controller field processed without an exception, whether or not it was
        // attached.
        List<Controller> controllers = new ArrayList<Controller>();

        List<Field> fields = getFields(target, BindController.class);
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                Class<?> classType = field.getType();
                // Annotated fields whose declared type is not a Controller are skipped and left
                // out of the result.
                if(!Controller.class.isAssignableFrom(classType)) {
                    continue;
                }

                Object fieldValue = field.get(target);
                // An existing instance is reused, and only a null field gets a new object from the
                // type's no-argument constructor, which may be private. A type without such a
                // constructor throws, is logged, and is left out of the result.
                if(fieldValue == null) {
                    Constructor<?> constructor = classType.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    fieldValue = constructor.newInstance();
                    field.set(target, fieldValue);
                }

                BindController bindController = field.getAnnotation(BindController.class);
                // Same id rule as BindView: value() first, and name() only when value() is -1.
                int id = getBindViewId(view.getContext(), bindController);
                if(isIdAvailable(id)) {
                    View container = view.findViewById(id);
                    if (container != null) {
                        Controller controller = (Controller)fieldValue;
                        // For a ViewGroup container, the controller's BindLayout layout is
                        // inflated with the container supplying layout params, added to it, and
                        // becomes the view the controller attaches to. With no layout, or a
                        // container that is not a ViewGroup, the controller attaches to the
                        // container itself.
                        if(container instanceof ViewGroup) {
                            View childView = inflateRootView(view.getContext(), controller, (ViewGroup)container);
                            if(childView != null) {
                                ((ViewGroup) container).addView(childView);
                                container = childView;
                            }
                        }
                        controller.attach(container, args);
                    }
                }

                // Added even when no container was found, so callers can receive controllers that
                // were never attached.
                controllers.add((Controller) fieldValue);
            } catch (Exception e) {
                UiUtil.logError("bindController", e);
            }
        }

        return controllers;
    }

    @Keep
    public static final void unbindController(final Object target) {

        // Only fields already holding a Controller are destroyed; the fields keep their references
        // afterwards.
        List<Controller> controllers = getAllControllers(target);
        for(Controller controller : controllers) {
            try {
                // A failing destroy is logged and does not stop the remaining controllers.
                controller.destroy();
            } catch (Exception e) {
                UiUtil.logError("unbindController", e);
            }
        }
    }

    /**
     * Reads, without creating anything, the current value of each BindController field and keeps
     * it only if it is a Controller; null values are skipped.
     */
    public static final List<Controller> getAllControllers(final Object target) {
        List<Controller> controllers = new ArrayList<Controller>();

        List<Field> fields = getFields(target, BindController.class);
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                if(value instanceof Controller) {
                    controllers.add((Controller)value);
                }
            } catch (Exception e) {
                UiUtil.logError("getAllControllers", e);
            }
        }

        return controllers;
    }

    @Keep
    public static void bindObj(Object target) {
        List<Field> fields = getFields(target, BindObj.class);
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                Class<?> classType = field.getType();
                // Each BindObj field is overwritten with a fresh instance, even if it already held
                // a value; an interface or abstract type throws here and is logged.
                Constructor<?> constructor = classType.getDeclaredConstructor();
                constructor.setAccessible(true);

                Object value = constructor.newInstance();
                field.set(target, value);

            } catch (Exception e) {
                UiUtil.logError("bindObj", e);
            }
        }
    }

    @Keep
    public static void unbindObj(Object target) {
        List<Field> fields = getFields(target, BindObj.class);
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                // Clears the reference only; nothing is called on the old object.
                field.set(target, null);

            } catch (Exception e) {
                UiUtil.logError("unbindObj", e);
            }
        }
    }

    @Keep
    public static void unbindView(Object target) {
        List<Field> fields = getFields(target, BindView.class);
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                // Nulls every BindView field, whether or not bindView found a view for it.
                field.set(target, null);

            } catch (Exception e) {
                UiUtil.logError("unbindView", e);
            }
        }
    }

    @Keep
    public static View inflateRootView(Context c, Object target, ViewGroup container) {
        try {
            Class<?> class_ = target.getClass();
            BindLayout bindLayout = null;
            // BindLayout is not marked @Inherited, so getAnnotation sees only the class itself.
            // The loop climbs superclasses by hand, the nearest annotated class wins, and it stops
            // at the same framework classes as the field scan.
            while(bindLayout == null && isClassSupport(class_)) {
                bindLayout = class_.getAnnotation(BindLayout.class);
                class_ = class_.getSuperclass();
            }

            if(bindLayout != null) {
                int id = getBindLayoutId(c, bindLayout);
                if (isIdAvailable(id)) {
                    // attachToRoot is false: the container only provides layout params, and the
                    // caller adds the view itself, as bindController does.
                    return LayoutInflater.from(c).inflate(id, container, false);
                }
            }

            return null;
        } catch (Exception e) {
            // Any failure, including a null target, is rethrown unchecked, so callers see an
            // exception rather than null.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Keep
    private static List<Method> getMethods(Object target, Class<? extends Annotation> ...annoTypes) {
        List<Method> methods = new ArrayList<Method>();

        try {
            if(annoTypes != null && annoTypes.length > 0) {
                List<Class<?>> class_ = getSupportClass(target, false);
                for(Class<?> c : class_) {
                    // getDeclaredMethods includes private methods but not inherited ones, which is
                    // why each class in the chain is scanned separately.
                    Method[] ms = c.getDeclaredMethods();
                    if(ms != null && ms.length > 0) {
                        for(Method m : ms) {
                            for(Class<? extends Annotation> annoType : annoTypes) {
                                Annotation anno = m.getAnnotation(annoType);
                                if(anno != null) {
                                    methods.add(m);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            UiUtil.logError("getMethods", e);
        }

        return methods;
    }

    @Keep
    private static List<Field> getFields(Object target, Class<? extends Annotation>... annos) {
        List<Field> fields = new ArrayList<Field>();

        if(annos != null && annos.length > 0) {
            try {
                List<Class<?>> class_ = getSupportClass(target, false);
                for(Class<?> c : class_) {
                    Field[] fs = c.getDeclaredFields();
                    if(fs != null && fs.length > 0) {
                        for(Field f : fs) {
                            // Static and final fields are never returned, since the bind methods
                            // write instance fields.
                            if(Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                            for(Class<? extends Annotation> anno : annos) {
                                if(f.getAnnotation(anno) != null) {
                                    fields.add(f);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                UiUtil.logError("getFields", e);
            }
        }

        return fields;
    }

    // Scanning stops at Object and at the framework Activity/Fragment base classes
    @Keep
    private static boolean isClassSupport(Class<?> class_) {
        if(class_ != null) {
            // isAssignableFrom(Object.class) is true only for Object itself, so the walk ends
            // there.
            if (class_.isAssignableFrom(Object.class)) {
                return false;
            }

            // A class passes this test when it is one of these framework classes or any supertype
            // of them, so the walk stops at whichever of them it reaches first.
            if (class_.isAssignableFrom(AppCompatActivity.class)
                  || class_.isAssignableFrom(FragmentActivity.class)
                  || class_.isAssignableFrom(Activity.class)
                  || class_.isAssignableFrom(Fragment.class)
                  ) {
                return false;
            }
        }
        // A null class also ends the walk.
        return class_ != null;
    }

    @Keep
    private static List<Class<?>> getSupportClass(Object o, boolean parentFirst) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if(o != null) {
            Class<?> class_ = o.getClass();
            while(isClassSupport(class_)) {
                if(parentFirst) {
                    // Inserting at the front would give superclass-first order, but both callers
                    // pass false, so their lists run subclass first.
                    classes.add(0, class_);
                } else {
                    classes.add(class_);
                }
                class_ = class_.getSuperclass();
            }
        }

        return classes;
    }

    @Keep
    private static int getBindLayoutId(Context c, BindLayout bindLayout) {
        // An explicit id wins; the layout name is looked up only when value() is -1 and name() is
        // non-empty.
        int layoutId = bindLayout.value();
        if(!isIdAvailable(layoutId)) {
            String layoutName = bindLayout.name();
            if(layoutName != null && layoutName.length() > 0) {
                layoutId = getResIdForLayoutByName(c, layoutName);
            }
        }
        return layoutId;
    }

    @Keep
    private static int getBindViewId(Context c, BindController bindController) {
        int viewId = bindController.value();
        if(!isIdAvailable(viewId)) {
            String viewName = bindController.name();
            if(viewName != null && viewName.length() > 0) {
                viewId = getResIdForViewByName(c, viewName);
            }
        }
        return viewId;
    }

    @Keep
    private static int getBindViewId(Context c, BindView bindViewInfo) {
        int viewId = bindViewInfo.value();
        if(!isIdAvailable(viewId)) {
            String viewName = bindViewInfo.name();
            if(viewName != null && viewName.length() > 0) {
                viewId = getResIdForViewByName(c, viewName);
            }
        }
        return viewId;
    }

    @Keep
    private static int[] getBindClickIds(Context c, BindClick bindClickInfo) {
        String[] viewNames = bindClickInfo.name();

        // With the defaults, name() is a one-element array, so this early return happens only when
        // name() is set explicitly to an empty array; value() is then returned as is, possibly
        // containing -1.
        if(viewNames == null || viewNames.length <= 0) {
            return bindClickInfo.value();
        }

        // LinkedHashSet drops duplicates and keeps first-seen order; for example, value = {5, 7}
        // and name = {"ok"} with "ok" resolving to 7 gives [5, 7].
        Set<Integer> viewIds = new LinkedHashSet<Integer>();

        if(bindClickInfo.value() != null) {
            // value() ids go in unchecked, so the default -1 can appear, and callers skip it with
            // isIdAvailable.
            for (int id : bindClickInfo.value()) {
                viewIds.add(id);
            }
        }

        for(String name : viewNames) {
            int id = getResIdForViewByName(c, name);
            // A name whose lookup threw comes back as -1 and is dropped here.
            if(isIdAvailable(id)) {
                viewIds.add(id);
            }
        }

        return toArray(viewIds);
    }

    @Keep
    private static int[] getBindLongClickIds(Context c, BindLongClick bindLongClickInfo) {
        // Same merging rules as getBindClickIds.
        String[] viewNames = bindLongClickInfo.name();

        if(viewNames == null || viewNames.length <= 0) {
            return bindLongClickInfo.value();
        }

        Set<Integer> viewIds = new LinkedHashSet<Integer>();

        if(bindLongClickInfo.value() != null) {
            for (int id : bindLongClickInfo.value()) {
                viewIds.add(id);
            }
        }

        for(String name : viewNames) {
            int id = getResIdForViewByName(c, name);
            if(isIdAvailable(id)) {
                viewIds.add(id);
            }
        }

        return toArray(viewIds);
    }

    @Keep
    private static int getResIdForLayoutByName(Context c, String layoutName) {
        try {
            // Looks the name up in the app's own package; an exception returns -1, the same marker
            // as an unset annotation value.
            return c.getResources().getIdentifier(layoutName, "layout", c.getPackageName());
        } catch (Exception e) {
            UiUtil.logError("getResIdForLayoutByName", e);
            return -1;
        }
    }

    @Keep
    private static int getResIdForViewByName(Context c, String viewName) {
        try {
            return c.getResources().getIdentifier(viewName, "id", c.getPackageName());
        } catch (Exception e) {
            UiUtil.logError("getResIdForViewByName", e);
            return -1;
        }
    }

    @Keep
    private static int[] toArray(Collection<Integer> list) {
        // Unboxes in iteration order, so the LinkedHashSet order is preserved.
        int[] ret = new int[list.size()];
        int index = 0;
        for(Integer id : list) {
            ret[index ++] = id;
        }
        return ret;
    }

    @Keep
    private static boolean isIdAvailable(int id) {
        // Only -1 means no id; every other value, including 0, is treated as usable.
        return id != -1;
    }

}
