/*
 * Adapts the owning PhraseSelectActivity's phraseList for a list view and reads the list through
 * the activity on every call, so the activity's changes show after a refresh. Each row shows a
 * phrase's foreign and Korean text and shows its edit and delete buttons only in edit mode. The
 * edit button opens PhraseEditActivity, and the delete button removes the phrase from the database
 * and the list. Tapping the row returns its foreign text as the activity's result and closes the
 * activity.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * phraseList를 표시하기 위한 Adapter
 */
public class PhraseAdapter extends BaseAdapter
{

    private PhraseSelectActivity mActivity = null;

    /**
     * 생성자입니다.
     * 
     * @param activity PhraseSelectActivity
     */
    PhraseAdapter(PhraseSelectActivity activity)
    {
        super();

        mActivity = activity;
    }

    /**
     * getCount
     */
    @Override
    public int getCount()
    {
        return mActivity.phraseList.size();
    }

    /**
     * getItem
     */
    @Override
    public Object getItem(int position)
    {
        return mActivity.phraseList.get(position);
    }

    /**
     * getItemId
     */
    @Override
    public long getItemId(int position)
    {
        // Positions serve as IDs, so the IDs of later rows shift after a delete.
        return position;
    }

    /**
     * getView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The row is captured as final so the click handlers below act on this phrase; a new view
        // is inflated on every call and convertView is not reused.
        final PhraseRow row = mActivity.phraseList.get(position);

        // 뷰 생성
        View layout = mActivity.getLayoutInflater().inflate(R.layout.phrase_row_hd, null);
        // 뷰 설정
        TextView foreignView = (TextView) layout.findViewById(R.id.foreign);
        foreignView.setText(row.foreign);
        TextView koreanView = (TextView) layout.findViewById(R.id.korean);
        koreanView.setText(row.korean);
        View editButtonView = layout.findViewById(R.id.editButtonLayout);
        // INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not shift
        // when edit mode toggles.
        if (mActivity.isEditMode)
        {
        	editButtonView.setVisibility(View.VISIBLE);
        }
        else
        {
        	editButtonView.setVisibility(View.INVISIBLE);
        }
        //修改
        View modifyButton = layout.findViewById(R.id.modify);
        modifyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The row travels as a Parcelable extra under "row", the key PhraseEditActivity
                // reads.
                Intent i = new Intent(mActivity, PhraseEditActivity.class);
                i.putExtra("row", row);
                mActivity.startActivity(i);
            }
        });
        //删除
        View deleteButton = layout.findViewById(R.id.delete);
        // The tag holds this row object, so the delete handler removes that same object from the
        // list.
        deleteButton.setTag(row);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // row delete
                PhraseOpenHelper helper = new PhraseOpenHelper(mActivity);
                // The database row is deleted before the list entry, and then notifyDataSetChanged
                // redraws the list.
                helper.deletePhrase(row.id);
                helper.close();
                // list delete
                mActivity.phraseList.remove(v.getTag());
                // notify
                notifyDataSetChanged();
            }
        });
        //选中短语后返回结果并关闭
        layout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The foreign text is returned under "phrase" with RESULT_OK to the activity that
                // started the selection screen.
                Intent i = new Intent();
                i.putExtra("phrase", row.foreign);
                mActivity.setResult(Activity.RESULT_OK, i);
                mActivity.finish();
            }
        });

        return layout;
    }
}
