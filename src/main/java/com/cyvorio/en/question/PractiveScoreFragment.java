/*
 * Shows a practice score passed under the argument practive_score, with a button that closes the
 * page. finishButton and scoreView are bound by the id names in their AttachViewStrId annotations,
 * so they are non-null by onViewCreatedImpl. The root view uses a hardware layer.
 */
package com.cyvorio.en.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewStrId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;

public class PractiveScoreFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewStrId("tv_finish")
    private View finishButton;

    @AttachViewStrId("tv_score")
    private TextView scoreView;

    @Override
    public void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Sliding is turned off, so the page closes only through the finish button or the base
        // back handling.
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(final Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.layout_practive_score_view, null);
        root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(final View view, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows "0" when the practive_score key is missing; the arguments bundle itself must
        // exist.
        scoreView.setText(getArguments().getCharSequence("practive_score", "0"));
    }
}
