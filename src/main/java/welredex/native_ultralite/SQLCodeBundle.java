/*
 * Maps SQL result codes to Japanese message templates so that callers can look up a message by
 * code through the standard ResourceBundle mechanism. Each code is stored as its decimal text,
 * including any minus sign, so a lookup for code -141 must ask for the key "-141", not a number.
 * Some templates carry positional placeholders such as {0}, {1} and {2} that the caller fills in,
 * and the others are complete sentences. The class keeps no state of its own beyond the one static
 * table that getContents hands to ListResourceBundle.
 */
package welredex.native_ultralite;

import java.util.ListResourceBundle;

/**
 * Because the class name has no locale suffix, ResourceBundle.getBundle treats it as the base
 * bundle, so it is the fallback for any locale that has no more specific bundle. Asking it for a
 * code that has no row makes getString throw MissingResourceException rather than return null.
 */
public class SQLCodeBundle extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when it builds its key-to-message lookup table, which it does
     * on the first lookup, so later edits to the array may not be seen by a bundle instance that
     * has already loaded it.
     */
    public Object[][] getContents()
    {
        // Returns the shared static array itself, not a copy, so any caller that writes into the
        // returned rows changes the table for every user of this class.
        return contents;
    }

    /**
     * The array is declared as Object[][] but is created as String[][], so storing a non-String
     * value into any row fails at run time with ArrayStoreException. Each row must be exactly a
     * key followed by a message. A repeated key makes the later row replace the earlier one in the
     * lookup table, and a null key or value fails when the table is built. The templates use the
     * placeholder syntax of java.text.MessageFormat. For example, the "-198" row refers to {0},
     * {1} and {2}, so formatting it with the arguments T, FK and U yields a sentence naming table
     * T, foreign key FK and table U. The "-121" row is just "{0}", which passes its single
     * argument through unchanged. Because MessageFormat treats single quotes as escapes, new
     * templates should keep using double quotes around names, as every row here does. The row
     * order has no effect on lookup, since lookup is by key.
     */
    static final Object[][] contents = new String[][]
    {
        new String[]{"137"	,	"参照整合性を保つためにテーブル {0} からローが削除されました。" },
        new String[]{"134" , 	"Ultra Light のカーソル (あるいは結果セットまたはテーブル) がリストアされました。"},
        new String[]{"133" ,	"Ultra Light の接続がリストアされました。"},
        new String[]{"130" ,	"ローを新しいスキーマ・フォーマットに変換できませんでした。"},
        new String[]{"123" ,	"データベースがスキーマなしで作成されました。"},
        new String[]{"111" ,	"文を実行することができませんでした。"},
        new String[]{"100" ,	"ローが見つかりません。"},
        new String[]{"-75" ,	"データベースの起動／停止の要求は拒否されました。"},
        new String[]{"-78" ,	"動的メモリが足りません。"},
        new String[]{"-82" ,	"指定されたデータベースを起動できません : {0}"},
        new String[]{"-84" ,	"指定されたデータベースは無効です。"},
        new String[]{"-85" ,	"通信エラーが発生しました。"},
        new String[]{"-87" ,	"サーバを起動するには、データベース名が必要です。"},
        new String[]{"-89" ,	"データベース・サーバはマルチユーザ・モードで実行していません。"},
        new String[]{"-95" ,	"解析エラーです : {0}"},
        new String[]{"-96" ,	"データベース・サーバはすでに起動しています。"},
        new String[]{"-102" ,	"データベース・サーバに接続できる限界数を超えています。"},
        new String[]{"-103" ,	"ユーザ ID またはパスワードが無効です。"},
        new String[]{"-105" ,	"データベースが起動できません -- {0}"},
        new String[]{"-108" ,	"接続が見つかりません。"},
        new String[]{"-110" ,	"アイテム \"{0}\" はすでに存在しています。"},
        new String[]{"-111" ,	"インデックス名 \"{0}\" はユニークではありません。"},
        new String[]{"-113" ,	"外部キーのカラム \"{0}\" にプライマリー・キーと異なる定義があります。"},
        new String[]{"-118" ,	"テーブル \"{0}\" にはプライマリ・キーが定義されていません。"},
        new String[]{"-121" ,	"{0}"},
        new String[]{"-126" ,	"テーブルに 2 つのプライマリ・キーを定義することはできません。"},
        new String[]{"-127" ,	"インデックスのカラムを変更することはできません。"},
        new String[]{"-131" ,	"\"{0}\" {1} の近くに構文エラーがあります。"},
        new String[]{"-134" ,	"\"{0}\" の機能は実装されていません。"},
        new String[]{"-140" ,	"\"{0}\" というユーザ ID はありません。"},
        new String[]{"-141" ,	"テーブル \"{0}\" が見つかりません。"},
        new String[]{"-142" ,	"相関名 \"{0}\" が見つかりません。"},
        new String[]{"-143" ,	"カラム \"{0}\" が見つかりません。"},
        new String[]{"-144" ,	"カラム \"{0}\" が複数のテーブルで見つかりました。相関名が必要です。"},
        new String[]{"-145" ,	"外部キー \"{0}\" は見つかりません。"},
        new String[]{"-148" ,	"関数 \"{0}\"はありません。"},
        new String[]{"-149" ,	"\"{0}\" に対する関数またはカラムの参照も GROUP BY 句に記述する必要があります。"},
        new String[]{"-150" ,	"集合関数の不正な使用です。"},
        new String[]{"-151" ,	"select リストの中にカラムが 2 つ以上指定されています。"},
        new String[]{"-152" ,	"ORDER BY 句の指定が不正です。"},
        new String[]{"-154" ,	"関数 \"{0}\" のパラメータ数が誤りです。"},
        new String[]{"-156" ,	"\"{0}\" 付近に無効な式があります。"},
        new String[]{"-157" ,	"値 {0} をデータ型 {1} に変換できません。"},
        new String[]{"-158" ,	"値 {0} は、対象先にとって大きすぎます。"},
        new String[]{"-163" ,	"抽出されたテーブル \"{0}\" にはカラム {1} に対する名前がありません。"},
        new String[]{"-172" ,	"カーソルはすでに開いています。"},
        new String[]{"-180" ,	"カーソルが開きません。"},
        new String[]{"-181" ,	"NULL に対して、インジケータ変数が用意されていません。"},
        new String[]{"-183" ,	"インデックス \"{0}\" が見つかりません。"},
        new String[]{"-187" ,	"不正なカーソル処理をしようとしました。"},
        new String[]{"-191" ,	"テーブル \"{1}\" のカラム \"{0}\" を変更できません。"},
        new String[]{"-193" ,	"テーブル \"{0}\" のプライマリ・キーがユニークではありません。"},
        new String[]{"-194" ,	"テーブル \"{1}\" の外部キー \"{0}\" に対応するプライマリ・キーの値がありません。"},
        new String[]{"-195" ,	"テーブル \"{1}\" のカラム \"{0}\" は NULL 値を持つことはできません。"},
        new String[]{"-196" ,	"テーブル \"{1}\" のインデックス \"{0}\" はユニークでなければなりません。"},
        new String[]{"-197" ,	"カーソルの現在のローがありません。"},
        new String[]{"-198" ,	"テーブル \"{0}\" 内のローのプライマリ・キーがテーブル \"{2}\" 内の外部キー \"{1}\" によって参照されています。"},
        new String[]{"-201" ,	"不正なオプション \"{0}\" を設定しています。"},
        new String[]{"-207" ,	"INSERT コマンドへの値が正しくありません。"},
        new String[]{"-210" ,	"\"{1}\" のローは、ユーザ \"{0}\" によってロックされています。"},
        new String[]{"-214" ,	"テーブルは使用されています。"},
        new String[]{"-250" ,	"識別子 \"{0}\" が長すぎます。"},
        new String[]{"-251" ,	"テーブル \"{1}\" の外部キー \"{0}\" は、既存の外部キーと重複しています。"},
        new String[]{"-280" ,	"パブリケーション \"{0}\" が見つかりません。"},
        new String[]{"-281" ,	"テーブル \"{0}\" はパブリケーションを持っています。"},
        new String[]{"-299" ,	"文の実行がユーザによって中断させられました。"},
        new String[]{"-300" ,	"実行時 SQL エラーです -- {0}"},
        new String[]{"-301" ,	"データベースの内部エラー {0} -- トランザクションはロールバックされました。"},
        new String[]{"-309" ,	"メモリエラー -- トランザクションはロールバックされました。"},
        new String[]{"-602" ,	"ファイル \"{0}\" にアクセスできません -- {1}"},
        new String[]{"-604" ,	"データベース領域が最大ファイル・サイズに達しています。"},
        new String[]{"-620" ,	"ダイナミック・ライブラリ \"{0}\" をロードできませんでした。"},
        new String[]{"-621" ,	"ダイナミック・ライブラリ \"{1}\" に \"{0}\" が見つかりませんでした。"},
        new String[]{"-622" ,	"外部関数の呼び出しのためのリソースを割り付けられませんでした。"},
        new String[]{"-624" ,	"式にサポートされていないデータ型があります。"},
        new String[]{"-628" ,	"ゼロで除算しようとしました。"},
        new String[]{"-638" ,	"文字列データの右側がトランケートされます。"},
        new String[]{"-644" ,	"無効なデータベース・ページ・サイズです。"},
        new String[]{"-645" ,	"データベースの作成に失敗しました : {0}"},
        new String[]{"-651" ,	"データベース \"{0}\" の削除に失敗しました。"},
        new String[]{"-669" ,	"メソッド \"{0}\" は現時点では呼び出せません。"},
        new String[]{"-673" ,	"データベースのアップグレードができません。"},
        new String[]{"-678" ,	"インデックス名 \"{0}\" があいまいです。"},
        new String[]{"-685" ,	"{0} のリソース・ガバナーが制限を超えています。"},
        new String[]{"-689" ,	"入力パラメータ・インデックスが範囲外です。"},
        new String[]{"-735" , 	"不正なパラメータです。"},
        new String[]{"-749" , 	"Ultra Light では使用できない機能です。"},
        new String[]{"-755" , 	"コミットされていないトランザクションとの同期またはアップグレードはできません。"},
        new String[]{"-760" , 	"SQL の識別子が無効です。"},
        new String[]{"-767" , 	"\"{0}\" という名前の同期サブスクリプションが見つかりません。"},
        new String[]{"-794" , 	"同期サーバがアップロードのコミットに失敗しました。"},
        new String[]{"-812" , 	"派生テーブル \"{0}\" の Select リストに \"{1}\" と一致する式がありません。"},
        new String[]{"-817" , 	"接続しているテンポラリ・テーブルが多すぎます。"},
        new String[]{"-830" , 	"エイリアス \"{0}\" がユニークではありません。"},
        new String[]{"-831" , 	"エイリアス \"{0}\" の定義は、最初の参照前に記述する必要があります。"},
        new String[]{"-834" ,	"テーブル \"{1}\" にカラム \"{0}\" がありません。"},
        new String[]{"-839" ,	"既存のローと競合しているため、ダウンロードに失敗しました。"},
        new String[]{"-840" ,	"暗号化キーが不正であるか、または見つかりません。"},
        new String[]{"-857" ,	"サーバ {0} でエラーが発生したため、同期に失敗しました。"},
        new String[]{"-867" ,	"前回のアップロードのステータスが不明の場合、同期の user_name は変更できません。"},
        new String[]{"-869" ,	"データベース・サーバでは文字セット \"{0}\" を変換できません。"},
        new String[]{"-908" ,	"閉じられた \"{0}\" に対する操作は無効です。"},
        new String[]{"-934" ,	"指定されたデータベースを起動できません : データベース {0} を起動するにはサーバをアップグレードする必要があります。"},
        new String[]{"-951" ,	"スキーマ・ファイル \"{0}\" にアクセスできません。"},
        new String[]{"-952" ,	"最後の同期アップロードのステータスは不明です。"},
        new String[]{"-953" ,	"スキーマのアップグレードは現在有効ではありません。"},
        new String[]{"-954" ,	"データベース \"{0}\" が見つかりませんでした。"},
        new String[]{"-955" ,	"この接続はすでに存在します。"},
        new String[]{"-956" ,	"同期の情報が不完全か無効です。\"{0}\" を確認してください。"},
        new String[]{"-974" ,	"\"{0}\" のファイル I/O に失敗しました。"},
        new String[]{"-975" ,	"\"{0}\" のボリューム ID が不正です。"},
        new String[]{"-977" ,	"Ultra Light ランタイム・ライブラリは、データベース・ファイルと互換性がありません。"},
        new String[]{"-992" ,	"指定されたリスナを登録できませんでした。"},
        new String[]{"-1002" ,	"オプション \"{0}\" が認識されません。"},

    };

}
