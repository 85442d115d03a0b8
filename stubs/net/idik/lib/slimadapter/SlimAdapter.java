// Stand-in for SlimAdapter (not served): a RecyclerView adapter whose rows are chosen by the item's type, one registered layout and injector per type.
package net.idik.lib.slimadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.Holder> {
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector> injectors = new ArrayList<>();
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /** Rows for items of the injector's type T use this layout. */
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        Class<?> type = Object.class;
        for (Type t : injector.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == SlimInjector.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) type = (Class<?>) arg;
                else if (arg instanceof ParameterizedType) type = (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        types.add(type);
        layouts.add(layoutRes);
        injectors.add(injector);
        return this;
    }

    public SlimAdapter attachTo(RecyclerView... views) {
        for (RecyclerView v : views) v.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        this.data = data;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) return i;
        }
        throw new IllegalStateException("no layout registered for " + item.getClass());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Holder holder, int position) {
        injectors.get(holder.getItemViewType()).onInject(data.get(position), holder);
    }

    static class Holder extends RecyclerView.ViewHolder implements IViewInjector {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            return (V) itemView.findViewById(id);
        }

        @Override
        public IViewInjector text(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return this;
        }

        @Override
        public IViewInjector clicked(int id, View.OnClickListener listener) {
            findViewById(id).setOnClickListener(listener);
            return this;
        }

        @Override
        public IViewInjector visible(int id) {
            findViewById(id).setVisibility(View.VISIBLE);
            return this;
        }

        @Override
        public IViewInjector gone(int id) {
            findViewById(id).setVisibility(View.GONE);
            return this;
        }
    }
}
